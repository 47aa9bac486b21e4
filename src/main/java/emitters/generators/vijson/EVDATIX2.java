package emitters.generators.vijson;

import emitters.ObjectRegistry;
import emitters.doc.JavadocLinkResolver;
import emitters.model.DataObject;
import emitters.model.DataProperty;
import emitters.model.Entity;
import emitters.model.Field;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Property;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Applies EVDATIX2 usage and syntax rules.
 */
public class EVDATIX2 extends ViJsonEmitter {
    public EVDATIX2(Map<String, String> options, String folder) {
        super(folder + File.separator);
        Iterable<Property> anyProperties = _Any.getPropertyList();
        _discriminatorProperty = (DataProperty) anyProperties.iterator().next();

        setIndentSpaces("    ");
        // Schema class used for managed object references
        _MoRef = createMoRef(null, false);
    }

    @Override
    public void emitObjects(List<EvdatixObject> objects) {
        processObjectList(ObjectRegistry.getAllObjects());
        emitParamsObjects();
        emitCoreObjects();
    }

    private void processObjectList(Collection<EvdatixObject> objects) {
        for (EvdatixObject object : objects) {
            if (!shouldEmit(object) || CORE_OBJECTS.contains(object)) {
                continue;
            }
            switch (object.getKind()) {
                case ManagedObject:
                    ManagedObject managedObject = (ManagedObject)object;
                    emitManagedObject(managedObject);
                    break;
                case DataObject:
                    DataObject dataObject = (DataObject)object;
                    emitDataObject(dataObject);
                    emitDataObject(createBoxedArray(dataObject));
                    break;
                default:
                    break;
            }
            processObjectList(object.getNestedList());
        }
    }

    private void emitManagedObject(ManagedObject managedObject) {
        String typeName = beginFile(managedObject);
        emitLine("import com.vmware.vapi.std.errors.*;");
        emitLine();
        emitComment(managedObject);
        emitLine("interface ", typeName, " {");
        String moType = managedObject.getJsonName();
        String namespace = _targetVersion.getNamespace();
        String version = _targetVersion.getWireId();
        indent();
        emitMethods(managedObject, moType, namespace, version);
        emitManagedProperties(managedObject, moType, namespace, version);
        unindent();
        emitLine("}");
        endFile();
    }

    private void emitMethods(ManagedObject managedObject, String moType, String namespace, String version) {
        for (Method method : managedObject.getMethodList()) {
            if (!shouldEmit(method)) {
                continue;
            }
            emitLine();
            emitComment(method, managedObject);
            emitLine("@RequestMapping(value=\"/", namespace, "/", version, "/", moType, "/{moId}/", method.getName(), "\",");
            emitLine("                method=RequestMethod.POST,");
            emitLine("                contentType=\"application/json\",");
            emitLine("                accept=\"application/json\")");
            EvdatixDecl result = method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl();
            emitPartial(getEvdatix2Decl(result), " ", method.getName(), "(@PathVariable(\"moId\") String moId");
            DataObject methodParams = registerMethodParams(method);
            if (methodParams != null) {
                indent();
                emitPartial(", @RequestBody ", getEvdatix2TypeName(methodParams), " params");
                unindent();
            }
            emitLine(");");
        }
    }
    
    private void emitManagedProperties(ManagedObject managedObject, String moType, String namespace, String version) {
        for (Property property : managedObject.getPropertyListWithOverrides()) {
            if (!shouldEmit(property)) {
                continue;
            }
            String name = property.getName();
            emitLine();
            emitComment(property, managedObject);
            emitLine("@RequestMapping(value=\"/", namespace, "/", version, "/", moType, "/{moId}/", name, "\",");
            emitLine("                method=RequestMethod.GET,");
            emitLine("                contentType=\"application/json\",");
            emitLine("                accept=\"application/json\")");
            emitLine(getEvdatix2Decl(property.getDecl()), " get", capitalize(name), "(@PathVariable(\"moId\") String moId);");
        }
    }

    private void emitDataObject(DataObject dataObject) {
        String typeName = beginFile(dataObject);
        emitLine();
        emitComment(dataObject);
        EvdatixObject baseObject = dataObject.getBaseObject();
        if (baseObject != null
                || dataObject == _Any) {
            emitStringTag("@DiscriminatedBy", dataObject.getJsonName());
            emitLine("@Includable");
        }
        if (baseObject != null) {
            emitLine("@Include(", getEvdatix2TypeName(baseObject), ".class)");
        }
        emitDataObjectDefinition(dataObject, typeName);
        endFile();
    }
    
    private void emitDataObjectDefinition(DataObject dataObject, String typeName) {
        emitLine("class ", typeName, " {");
        indent();
        for (Field field : dataObject.getPropertyListWithOverrides()) {
            if (!shouldEmit(field)) {
                continue;
            }
            emitLine();
            emitComment(field, dataObject);
            String name = field.getName();
            emitStringTag("@SerializationName", name);
            if (field == _discriminatorProperty) {
                emitLine("@Discriminator");
            }
            emitLine(getEvdatix2Decl(field.getDecl()), " ", name, ";");
        }
        emitLine(UNINDENT, "}");
    }

    private void emitStringTag(String tagName, String content) {
        emitLine(tagName, "(\"", content, "\")");
    }
    
    private void emitParamsObjects() {
        for (DataObject methodParams : _methodParams.values()) {
            emitDataObject(methodParams);
        }
    }
    
    private void emitCoreObjects() {
        emitDataObject(_Any);
        emitMoRefSchema();
        for (Primitive primitive : PRIMITIVES) {
            emitBoxedPrimitive(primitive);
        }
    }

    private void emitMoRefSchema() {
        String typeName = beginFile(this._MoRef);
        emitLine();
        emitDataObjectDefinition(_MoRef, typeName);
        endFile();
    }

    private void emitBoxedPrimitive(Primitive primitive) {
        BoxedPair boxedPair = createBoxedPrimitive(primitive);
        setEvdatix2TypeName(boxedPair._boxedObject, EVDATIX2_PACKAGE_PREFIX + CORE_PACKAGE + primitive.typeName + "Value");
        emitDataObject(boxedPair._boxedObject);
        emitDataObject(boxedPair._boxedArray);
    }
    
    private void emitComment(EvdatixObject object) {
        emitComment(object, object);
    }

    private void emitComment(Entity entity, EvdatixObject context) {
        emitComment(updateJavadocLinks(entity.getComment(), context));
    }

    private void emitComment(String comment) {
        if (comment == null) {
            return;
        }
        emitLine("/**", INDENT);
        for (String line : comment.split("\n")) {
            // Escape comment ending sequence
            int endCommentPos = line.indexOf(END_COMMENT);
            if (endCommentPos != -1) {
                line = line.substring(0, endCommentPos) + " " + ASTERISK + " " + line.substring(endCommentPos + ASTERISK.length());
            }
            emitLine(line);
        }
        emitLine(UNINDENT, " */");
        emitLine();
    }
    
    @Override
    protected String getLink(EvdatixApi object, JavadocLinkResolver.LinkContext context) {
        return object instanceof EvdatixObject ? getEvdatix2TypeName((EvdatixObject)object) : "";
    }

    private String getEvdatix2Decl(EvdatixDecl decl) {
        String result = getEvdatix2Type(decl);
        if (decl.isArray()) {
            result = "List<" + result + ">";
        }
        if (decl.isOptional()) {
            result = "Optional<" + result + ">";
        }
        return result;
    }
    
    private String getEvdatix2Type(EvdatixDecl decl) {
        boolean shouldBox = decl.isOptional() || decl.isArray();
        switch (decl.getTypeId()) {
            case VOID:
                return "void";
            case BOOLEAN:
                return shouldBox ? "Boolean" : "boolean";
            case BYTE:
            case SHORT:
            case INT:
            case LONG:
                return shouldBox ? "Long" : "long";
            case FLOAT:
            case DOUBLE:
                return shouldBox ? "Double" : "double";
            case BINARY:
                return "Binary";
            case DATETIME:
                return "DateTime";
            case URI:
            case METHODNAME:
            case PROPPATH:
            case TYPENAME:
                return "String";
            case STRING:
                return decl.isSecret() ? "Secret" : "String";
            case ANY:
                return getEvdatix2TypeName(_Any);
            case MANAGED:
                return getEvdatix2TypeName(_MoRef);
            case ENUM:
                return "String";
            case DATA:
                return getEvdatix2TypeName(decl.getObject());
            default:
                throw new RuntimeException("Unknown type");
        }
    }
    
    private String beginFile(EvdatixObject object) {
        String evdatix2name = getEvdatix2TypeName(object);
        int dotPos = evdatix2name.lastIndexOf('.');
        String evdatix2package = evdatix2name.substring(0, dotPos);
        String srcSubdir = evdatix2package.replace(".", File.separator).toLowerCase();
        String typeName = evdatix2name.substring(dotPos + 1);
        beginFile(_path + srcSubdir + File.separator + typeName + ".evdatix");
        emitLine("/* ******************************************* *");
        emitLine( " *                                             *");
        emitLine( " *  AUTOMATICALLY GENERATED CODE, DO NOT EDIT  *");
        emitLine( " *                                             *");
        emitLine( " * ******************************************* */");
        emitLine();
        emitLine("package ", evdatix2package, ";");
        emitLine();
        emitLine("import evdatix.lang.*;");
        emitLine("import evdatix.rest.*;");
        return typeName;
    }

    // EVDATIX2 source naming policy: the JSON name has its first matching
    // suffix mapped, its package part lowercased, and is prefixed with
    // the EVDATIX2 package prefix.

    private static class SuffixMapping {
        String suffix;
        String mapping;
        
        SuffixMapping(String suffix, String mapping) {
            this.suffix = suffix;
            this.mapping = mapping;
        }
    }

    private static final SuffixMapping[] SUFFIX_MAPPINGS = {
        new SuffixMapping(PARAMS + ARRAY_SUFFIX, "Parameters" + ARRAY),
        new SuffixMapping(ARRAY_SUFFIX, ARRAY),
        new SuffixMapping(ENUM_SUFFIX, ENUM),
        new SuffixMapping(PARAMS_SUFFIX, PARAMS),
        new SuffixMapping(PARAMS, "Parameters"),
        new SuffixMapping(".ID", ".IDENTIFIER"),
        new SuffixMapping(".Id", ".Identifier"),
    };
    
    private static final String EVDATIX2_PACKAGE_PREFIX = "com.vmware.management.";

    private static String getEvdatix2TypeName(EvdatixObject obj) {
        String evdatix2name = obj.getCustomName2();
        // Not stored: the boxed array's comment links to its boxed primitive before
        // emitBoxedPrimitive names that primitive, which may be done only once.
        return evdatix2name != null ? evdatix2name : evalEvdatix2TypeName(obj);
    }

    private static String setEvdatix2TypeName(EvdatixObject object, String evdatix2name) {
        object.setCustomName2(evdatix2name);
        return evdatix2name;
    }

    private static String evalEvdatix2TypeName(EvdatixObject object) {
        String jsonName = getJsonNameNormalized(object);
        int dotPos = jsonName.lastIndexOf('.');
        String packagePrefix = jsonName.substring(0, dotPos + 1).toLowerCase();
        String sourceName = jsonName.substring(dotPos + 1);
        return EVDATIX2_PACKAGE_PREFIX + packagePrefix + sourceName;
    }

    private static String getJsonNameNormalized(EvdatixObject object) {
        String jsonName = object.getJsonName();
        for (SuffixMapping suffixMapping : SUFFIX_MAPPINGS) {
            if (jsonName.endsWith(suffixMapping.suffix)) {
                int pos = jsonName.length() - suffixMapping.suffix.length();
                return jsonName.substring(0, pos) + suffixMapping.mapping;
            }
        }
        return jsonName;
    }

    private final DataProperty _discriminatorProperty;
    private final DataObject _MoRef;

    private static final String ASTERISK = "&#42;";
    private static final String END_COMMENT = ASTERISK + "/";
}
