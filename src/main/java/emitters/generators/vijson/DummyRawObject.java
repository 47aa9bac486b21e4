/*
 * Wraps a bare name and comment as a RawObject. The name serves as the plain, WSDL and JSON names
 * and the package is empty. Every boolean flag is false, and the internal-before version, HTTP
 * status mapping, qualified name, source and doc supplier are null.
 */
package emitters.generators.vijson;

import com.sun.source.util.DocTreePath;

import emitters.model.Version;
import emitters.model.raw.RawObject;

import java.util.function.Supplier;

import evdatix.httpMapping;

public class DummyRawObject extends RawObject {

    final String _name;
    final String _comment;

    /**
     * Package-private, so only this package builds one, as MoTypesList does for its generated
     * enum; both values are stored as given, nulls included.
     */
    DummyRawObject(final String name, final String comment) {
        _name = name;
        _comment = comment;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getPackage() {
        return "";
    }

    @Override
    public String getWsdlName() {
        return _name;
    }

    @Override
    public String getJsonName() {
        return _name;
    }

    @Override
    public String getComment() {
        return _comment;
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @Override
    public boolean isUndocumented() {
        return false;
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public Version internalBefore() {
        return null;
    }

    @Override
    public boolean isFault() {
        return false;
    }

    @Override
    public httpMapping.Status getHttpMapping() {
        return null;
    }

    @Override
    public boolean isSessionSpecific() {
        return false;
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public Supplier<DocTreePath> getDocSupplier() {
        return null;
    }
}
