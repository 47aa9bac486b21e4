/*
 * Builds the generated enum that lists managed object types. createEnum makes an empty enum named
 * "MoTypes" at the root version around a DummyRawObject. fillEnum then adds one value per managed
 * object, named by its WSDL name and carrying that object's version.
 */
package emitters.generators.vijson;

import emitters.model.Enum;
import emitters.model.ManagedObject;
import emitters.model.Version;

import java.util.Set;

class MoTypesList {

    private final Enum _enum;

    MoTypesList(final Enum enum_) {
        _enum = enum_;
    }

    Enum fillEnum(final Set<ManagedObject> managedObjects) {
        for (final ManagedObject managedObject : managedObjects) {
            final String moName = managedObject.getWsdlName();
            // Values go in the set's iteration order, so a sorted set yields sorted values.
            _enum.addValue(moName, null, managedObject.getVersion(), null);
        }
        return _enum;
    }

    static Enum createEnum() {
        final DummyRawObject rawEnum = new DummyRawObject("MoTypes", "A list of all managed object types");
        final Enum enum_ = new Enum(rawEnum, null, false, false);
        enum_.setVersion(Version._root);
        return enum_;
    }
}
