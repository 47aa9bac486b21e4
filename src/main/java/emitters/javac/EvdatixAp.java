package emitters.javac;

import emitters.Processor;
import emitters.Versions;
import emitters.core.SyntaxException;

import java.util.Set;

import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

/**
 * The processor javac finds through META-INF/services. It builds the model and runs the emitters
 * once, in the first round: that is the only round whose root elements hold the definitions.
 * BaseAp's @SupportedAnnotationTypes("*") is not inherited, so it is repeated here.
 */
@SupportedAnnotationTypes("*")
public class EvdatixAp extends BaseAp
{
   private boolean _done;

   /**
    * BaseAp declares none, and javac would otherwise assume RELEASE_6 and warn.
    */
   @Override
   public SourceVersion getSupportedSourceVersion()
   {
      return SourceVersion.latestSupported();
   }

   @Override
   public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv)
   {
      if (_done || roundEnv.processingOver()) {
         return false;
      }
      _done = true;
      // Before anything reads the root elements: the loader and BaseAp both do.
      Platform.setupRound(roundEnv);
      try {
         _options = new Options(Platform.getOptions());
         Versions.setBackend(new JavacVersionsLoader());
         Processor.evdatixMain(this, _options);
      } catch (RuntimeException e) {
         // Errors in the definitions or the options become a javac error that fails the build.
         // Faults of the processor itself keep their stack trace.
         if (e.getClass() != RuntimeException.class && !(e instanceof Tools.SyntaxException)
             && !(e instanceof SyntaxException)) {
            throw e;
         }
         Platform.printError(e.getMessage());
      }
      return false;
   }
}
