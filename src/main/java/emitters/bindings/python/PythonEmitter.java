package emitters.bindings.python;

import emitters.EvdatixEmitter;

import java.time.LocalDate;

public abstract class PythonEmitter extends EvdatixEmitter {
  protected PythonEmitter(boolean isInternal) {
    setHideInternalDecls(!isInternal);
    setHideUndocumentedDecls(!isInternal);
  }

  // Begin the output file and emit the generated-file header.
  @Override
  protected void beginFile(String filename) {
    super.beginFile(filename);

    int year = LocalDate.now().getYear();
    emitLine("# Copyright (c) 2006-" + Integer.toString(year)
        + " Examplesoft. All Rights Reserved.");
    if (!hideInternalDecls()) {
      emitLine("# Examplesoft Confidential. The term \"Examplesoft\" refers "
          + "to Examplesoft Inc.");
      emitLine("# and/or its subsidiaries.");
    } else {
      emitLine("# The term \"Examplesoft\" refers to Examplesoft Inc. and/or "
          + "its subsidiaries.");
    }
    emitLine();
    emitLine("# ******* WARNING - AUTO GENERATED CODE - DO NOT EDIT *******");
    emitLine();
  }
}
