/*
 * Writes an OpenAPI 3.0 YAML document for the JSON API. Each method and managed-object property
 * that passes shouldEmit becomes one operation; the document then adds tags, a security scheme,
 * schemas and shared parameters. The constructor picks a profile, public or eve. The profile
 * switches the path layout, link rendering and tag grouping, and whether the transcoder output is
 * added. The constructor also fixes the object sets and the release string. emitObjects must write
 * paths first, because walking methods and properties fills the state that the tags and schemas
 * sections read: tags to emit, response objects and namespaces. All output goes through the
 * inherited line and indent writer, so each block must balance its indent, unindent, pushIndent
 * and popIndent calls.
 */
package emitters.generators.vijson;

import com.sun.source.util.DocTreePath;

import emitters.ObjectRegistry;
import emitters.Utils;
import emitters.Versions;
import emitters.doc.JavadocLinkResolver.LinkContext;
import emitters.doc.MarkdownRenderer;
import emitters.lists.CoreObjects;
import emitters.model.DataObject;
import emitters.model.Documented;
import emitters.model.ManagedObject;
import emitters.model.MetaVersion;
import emitters.model.Method;
import emitters.model.Namespace;
import emitters.model.Product;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Holds profile flags and object sets fixed in the constructor, plus collections filled while
 * paths are written and read once tags and schemas follow.
 */
public class OpenAPI3 extends ViJsonEmitter {

	public OpenAPI3(Map<String, String> options, String path) {
		super(path);

		// May be null. It is passed to the link resolver, renderer and enumerator, and a null
		// value also drops the namespace navigation tag in emitOperation and the extra tag of the
		// transcoder operation.
		_defaultNamespace = options.get("default.namespace"); // can be null
		_baseUrl =  _targetVersion.getWireNs();

		String profile = options.get("profile");
		// The eve profile prefixes paths with a release segment, links to pages under baseUrl +
		// "/release/", adds namespace tags and adds the transcoder operation. The public profile
		// disables links and keeps only tags that got operations. Any other profile value throws.
		if (profile == null || profile.equals("public")) {
			_linkResolver = new OpenAPIDisabledLinkResolver();
			_eve = false;
		} else if (profile.equals("eve")) {
			String baseUrl = _baseUrl + "/release/";
			_linkResolver = new OpenAPIEveLinkResolver(baseUrl, _defaultNamespace);
			_eve = true;
		} else {
			throw new RuntimeException("Unknown profile: " + profile);
		}

		// Boolean.valueOf yields false for a missing option, so throws validation stays off unless
		// the option reads "true" in any letter case.
		boolean warnOnWrongThrowsJavadoc = Boolean.valueOf(options.get("validate.javadoc.throws"));
		_docRenderer = new MarkdownRenderer(
				_linkResolver, _linkResolver,
				!_eve,
				_defaultNamespace,
				warnOnWrongThrowsJavadoc);

		_pathToDescription = options.get("description");
		_pathToTranscoderDescription = options.get("transcoderDescription");

		ObjectsEnumerator enumerator = enumerateObjects(_defaultNamespace);
		_managedObjects = enumerator.getManagedObjects();
		// Filled by emitMethods and emitManagedPropertyGetters. The capacity keeps the default
		// 0.75 load factor from forcing a rehash, e.g. 30 managed objects give 30 / 0.75 + 1 = 41.
		// It is null in eve, where every managed object gets a tag.
		_tagsToEmit = _eve ? null : new HashSet<>((int)(_managedObjects.size() / 0.75f) + 1);
		_dataObjects = enumerator.getDataObjects();
		_enums = enumerator.getEnums();

		emitters.model.Enum moTypesEnum = MoTypesList.createEnum();
		_moTypesList = new MoTypesList(moTypesEnum);
		// Generic managed-object reference schema; its type enum is filled from _managedObjects
		// later in emitMoRefSchema.
		_MoRef = createMoRef(moTypesEnum, !_eve);

		// Only eve records response objects and namespaces while paths are written; the public
		// profile uses empty sets that are only read.
		if (_eve) {
			_responseObjects = new HashSet<>();
			_namespaces = new LinkedHashSet<>();
		} else {
			_responseObjects = Collections.emptySet();
			_namespaces = Collections.emptySet();
		}

		setIndentSpaces(INDENT_SPACES);

		String release = _targetVersion.getViJsonRelease();
		if (release == null || release.isEmpty()) {
			release = _targetVersion.getWireId();
			// For an LTS target the wire id is replaced by the first product release, e.g.
			// releases ["a", "b"] give "a". When getReleases is empty the wire id stays.
			if (_targetVersion.getKind() == Version.Kind.LTS) {
				Collection<String> releases = getReleases();
				if (!releases.isEmpty()) {
					release = releases.iterator().next();
				}
			}
		}
		_release = release;
	}

	/**
	 * Releases come from the product only when exactly one product is registered; otherwise the
	 * list is empty, which leaves the server enum holding just the current release.
	 */
	Collection<String> getReleases() {
		if (Product.products.size() == 1) {
			Product p = Product.products.values().iterator().next();
			return p.getViJsonReleases();
		} else {
			return Collections.emptyList();
		}
	}

	// ViJsonEmitter methods implementation

	@Override
	public void emitObjects(List<EvdatixObject> objects) {
		// Section order matters: paths come first because emitMethods and
		// emitManagedPropertyGetters fill _tagsToEmit, _responseObjects and _namespaces, which the
		// tags and schemas sections then read.
		beginFile(_path);

		emitHeader("Virtual Infrastructure JSON API");

		emitLine("paths:", INDENT);
		for (ManagedObject managedObject : _managedObjects) {
			emitMethods(managedObject);
			emitManagedPropertyGetters(managedObject);
		}

		if (_eve) {
			emitTranscoderOperation();
		}
		unindent();

		emitLine("tags:", INDENT);
		emitNamespaces();
		Stream<ManagedObject> tags = _managedObjects.stream();
		// The public profile drops tags of managed objects that produced no operation; eve keeps
		// every managed object.
		if (!_eve) {
			tags = tags.filter(_tagsToEmit::contains);
		}
		tags.forEach(this::emitTag);
		if (_eve) {
			emitTranscoderTag();
		}
		unindent();

		emitLine("components:", INDENT);

		// Every operation's security list names this scheme.
		emitLine("securitySchemes:", INDENT);
		emitLine(SECURITY_SCHEME_NAME, ":");
		indent();
		emitLine("type: apiKey");
		emitLine("in: header");
		emitLine("name: ", AUTHN_HEADER);
		emitLine("description: A session token, placed in the `", AUTHN_HEADER, "` " +
			"HTTP header, returned by the `Login` operation of the `SessionManager` interface.");
		unindent();
		unindent();

		emitLine("schemas:", INDENT);
		emitCoreObjects();
		emitMethodParamsObjects();
		emitDataObjects();
		emitEnums();
		unindent();

		// Public operations reference one shared moId parameter component; eve operations inline
		// their own moId parameter and reference the shared release parameter instead.
		emitLine("parameters:", INDENT);
		if (_eve) {
			emitVersionParameter();
		} else {
			emitMoIdParameter();
		}
		unindent();

		unindent();

		endFile();
	}

	/**
	 * Writes the info block, with every {$RELEASE} in the description file replaced by _release,
	 * then the servers block. A failure reading the file is rethrown unchecked with its absolute
	 * path.
	 */
	private void emitHeader(String title) {
		emitLine("openapi: 3.0.0");
		emitLine("info:", INDENT);
		emitLine("title: ", qs(title));
		emitLine("version: ", _release);
		if (_pathToDescription != null) {
			Path p = Paths.get(_pathToDescription);
			String description;
			try {
				description = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(
					"Error while reading description file " + p.toAbsolutePath(), e);
			}
			description = description.replace("{$RELEASE}", _release);
			emitOpenAPI_description(description);
		}
		unindent();
		emitGap();

		pushIndent();
		emitLine("servers:", INDENT);
		// The host placeholder is a server variable defaulting to localhost. In public mode the
		// URL also ends with a release variable, while eve puts the release into each path
		// instead.
		emitPartial("- url: https://{vcenter-host}/", _baseUrl);
		if (!_eve) {
			emitPartial("/{", VERSION_PARAM_NAME, "}");
		}
		emitLine();
		indent();
		emitLine("variables:", INDENT);
		emitLine("vcenter-host:", INDENT);
		emitLine("default: localhost");
		if (!_eve) {
			unindent();
			emitLine(VERSION_PARAM_NAME, ":");
			indent();
			emitLine("default: ", _release);
			emitVersionParamDescription();
			Collection<String> releases = getReleases();
			emitLine("enum:", INDENT);
			emitLine("- ", _release);
			// Lists _release first, then only the releases after it in product order; if _release
			// is not among them, all are listed. E.g. releases [a, b, c] with _release b give b,
			// c; with _release x they give x, a, b, c. The flag is tested before it is updated, so
			// _release never appears twice.
			boolean emitRelease = !releases.contains(_release);
			for (String release : releases) {
				if (emitRelease) {
					emitLine("- ", release);
				}
				emitRelease |= release.equals(_release);
			}
		}
		popIndent();

		emitGap();
	}

	private void emitVersionParamDescription() {
		emitLine("description: The vSphere release schema. The current specification ",
			"covers vSphere ", _release, " APIs.");
	}

	/**
	 * Writes one path item per emitted method, in name order. Task methods answer with the shared
	 * task return declaration and the task documentation instead of their own return declaration.
	 */
	private void emitMethods(ManagedObject managedObject) {
		List<Method> methods = getReleasedMethods(managedObject);
		if (!_eve && !methods.isEmpty()) {
			_tagsToEmit.add(managedObject);
		}
		for (Method method : methods) {
			pushIndent();
			emitOperation(managedObject, method, method.getPrivilegeId(), method.isDeprecated());


			// A null result means no request body is written. Otherwise the body is required when
			// any parameter is not optional.
			DataObject methodParams = registerMethodParams(method);
			if (methodParams != null) {
				boolean required = methodParams.getFullPropertyList().stream().anyMatch(
					p -> ! p.getDecl().isOptional());

				emitRequestBody(_linkResolver.getId(methodParams), required);
			}


			EvdatixDecl result = method.isTask() ? Method.taskReturnDecl() : method.getReturnDecl();
			// Remembered so that, in eve, schemas of response types render their descriptions with
			// links disabled.
			if (_eve) {
				_responseObjects.add(result.getObject());
			}
			DocTreePath returnJavadoc = method.isTask() ? method.getTaskDoc() : method.getReturnDoc();
			String returnDoc = _docRenderer.renderDescription(
				returnJavadoc, result,
				LinkContext.getMethodContext(method.getVersion(), _defaultNamespace));
			String faultsDoc = _docRenderer.renderFaults(method);
			emitResponse(result, returnDoc, method.getFaultList(), faultsDoc);

			popIndent();
			emitGap();
		}
	}

	/**
	 * Writes one tag per namespace collected by emitOperation, in first-seen order, so it only has
	 * content after paths were emitted.
	 */
	private void emitNamespaces() {
		for (Namespace ns : _namespaces) {
			emitTag(ns.getDisplayName(), ns);
		}
	}

	private void emitTag(ManagedObject managedObject) {
		emitTag(_linkResolver.getId(managedObject), managedObject);
	}

	/**
	 * A tag whose rendered description is empty is skipped entirely. In eve a tag named like the
	 * transcoder tag would clash with the one emitTranscoderTag writes, so it fails fast.
	 */
	private void emitTag(String name, Documented documented) {
		if (TRANSCODER_TAG.equals(name) && _eve) {
			throw new RuntimeException("Transcoder tag collision!");
		}
		String description = _docRenderer.renderDescription(documented);
		if (description == null || description.length() == 0) {
			return;
		}
		emitLine("- name: ", name);
		indent();
		emitOpenAPI_description(description);
		unindent();
	}

	/**
	 * Operations with this privilege get an extra empty security entry in emitOperation.
	 */
	private static boolean isAnonymous(String privilige) {
		return "System.Anonymous".equals(privilige);
	}

	/**
	 * Each emitted property becomes a getter operation with no faults, so no 500 response is
	 * written for it.
	 */
	private void emitManagedPropertyGetters(ManagedObject managedObject) {
		List<Property> properties = getReleasedProperties(managedObject);
		if (!_eve && !properties.isEmpty()) {
			_tagsToEmit.add(managedObject);
		}
		for (Property property : properties) {
			pushIndent();

			emitOperation(managedObject, property, property.getPrivilegeId(), property.getDecl().isDeprecated());


			String returnDoc = _docRenderer.renderDescription(
				property.getReturnDoc(), property.getDecl(),
				LinkContext.getPropertyContext(property.getVersion(), _defaultNamespace));
			if (_eve) {
				_responseObjects.add(property.getDecl().getObject());
			}
			emitResponse(property.getDecl(), returnDoc, NO_FAULTS, /*faultsDoc*/ null);

			popIndent();
			emitGap();
		}
	}

	/**
	 * Writes the path key, then the HTTP method entry with tags, summary, id, deprecation and
	 * added-in marks, description, parameters and security. The path is built from the eve release
	 * segment, an optional namespace prefix, then type, moId placeholder and resource, e.g.
	 * "/{release}/<namespace>/<type>/{<MOID_PARAM_NAME>}/<resource>:" for an eve operation outside
	 * the default namespace.
	 */
	private void emitOperation(
		ManagedObject managedObject,
		EvdatixApi api,
		String privilegeId,
		boolean deprecated)
	{
		MetaVersion metaVersion = managedObject.getMetaVersion();
		Version version = api.getVersion();
		String typeName = _linkResolver.getId(managedObject);
		String resource = _linkResolver.getId(api);
		String operationId = _linkResolver.getOperationId(managedObject, api);
		String httpMethod = _linkResolver.getHttpMethod(api);
		String summary = _docRenderer.renderSummary(api);
		String comment = _docRenderer.renderDescription(api, privilegeId, null);
		String entity = (api instanceof Method) ? "method" : "property";
		// The added-in mark is written only in eve and only for versions after the initial
		// release.
		String xVmwDocAddedIn = _eve && version.isNonInitialViJsonRelease() ?
			version.getDisplayName() : null;
		boolean anonymous = isAnonymous(privilegeId);


		emitOperationSchema();

		String versionNs = version.getNamespace();
		// Namespace resolution: the managed object's override, else its meta version's namespace,
		// else the namespace registered for the version. The name falls back to the version's raw
		// namespace string when no Namespace is found.
		Namespace ns = managedObject.getNamespaceOverride();
		if (ns == null) {
			ns = (metaVersion != null) ? metaVersion.getNamespace() : Versions.getNamespace(versionNs);
		}
		String namespace = ns != null ? ns.getName() : versionNs;

		// An operation is prefixed with its namespace when its version or its resolved namespace
		// differs from the default namespace. evdatix.query operations always stay under the default
		// namespace.
		boolean satellite =
			!version.isBaseNamespace(_defaultNamespace) || !namespace.equals(_defaultNamespace);
		if (namespace.equals("evdatix.query")) {
			satellite = false;
			// The default namespace object is substituted, so in eve the navigation tag becomes
			// that namespace's display name.
			ns = Versions.getNamespace(_defaultNamespace);
		}
		// emitPartial leaves the line open, so the prefix and the emitLine below form a single
		// path key.
		if (satellite) {
			emitPartial("/", namespace);
		}

		emitLine("/", typeName, "/{", MOID_PARAM_NAME, "}/", resource, ":");

		emitLine(INDENT, httpMethod, ":");
		indent();
		emitPartial("tags: [");
		// In eve with a default namespace, each operation also gets a namespace tag. A resolved
		// Namespace is recorded for emitNamespaces; otherwise the raw namespace string is the tag
		// name.
		if (_eve && _defaultNamespace != null) {
			String navTag = namespace;
			if (ns != null) {
				navTag = ns.getDisplayName();
				_namespaces.add(ns);
			}
			emitPartial(navTag, ", ");
		}
		emitLine(typeName, "]");
		emitOpenAPI_summary(summary);
		emitLine("operationId: ", operationId);
		if (deprecated) {
			emitLine("deprecated: true");
		}
		if (xVmwDocAddedIn != null) {
			emitLine("x-vmw-doc-added-in: ", xVmwDocAddedIn);
		}
		emitOpenAPI_description(comment);
		emitLine("parameters:", INDENT);
		if (_eve) {
			emitMoIdParameter(typeName, entity);
		} else {
			emitLine("- $ref: '#/components/parameters/", MOID_PARAM_SCHEMA_NAME, "'");
		}
		emitOperationSchemaParams();
		unindent();
		emitLine("security:", INDENT);
		emitLine("- ", SECURITY_SCHEME_NAME, ": []");
		// An empty security requirement makes authentication optional in OpenAPI, so anonymous
		// operations accept requests with or without the session token.
		if (anonymous) {
			emitLine("- {}");
		}
		unindent();
	}

	/**
	 * Eve paths start with the release segment; the line stays open for the rest of the path key.
	 */
	private void emitOperationSchema() {
		if (_eve) {
			emitPartial("/{", VERSION_PARAM_NAME, "}");
		}
	}

	/**
	 * References the shared release parameter component that emitVersionParameter writes in eve.
	 */
	private void emitOperationSchemaParams() {
		if (_eve) {
			emitLine("- $ref: '#/components/parameters/", VERSION_PARAM_SCHEMA_NAME, "'");
		}
	}

	/**
	 * The body schema is a reference to the method-parameters schema. required is written only
	 * when true, since OpenAPI defaults it to false.
	 */
	private void emitRequestBody(String schemaId, boolean required) {
		pushIndent();
		emitLine("requestBody:", INDENT);
		if (required) {
			emitLine("required: true");
		}
		emitContentTags();
		emitRef(schemaId);
		popIndent();
	}

	/**
	 * Void results give 204 with no content; others give 200, whose description falls back to
	 * "OK". An optional result is marked nullable and its reference is wrapped in allOf, since
	 * OpenAPI 3.0 ignores keys beside a plain $ref. Declared faults add a 500 response whose
	 * schema is the closest base shared by all faults.
	 */
	private void emitResponse(EvdatixDecl result, String returnDoc, List<DataObject> faults, String faultsDescription) {
		emitLine("responses:", INDENT);
		pushIndent();

		if (result.getTypeId() == EvdatixDecl.TypeId.VOID) {
			emitLine("'204':", INDENT);
			emitOpenAPI_description("No Content");
		} else {
			emitLine("'200':", INDENT);
			emitOpenAPI_description(returnDoc, "OK");
			emitContentTags();
			if (result.isOptional()) {
				emitLine("nullable: true");
				_emitNextRefWithAllOf = true;
			}
			emitDecl(result);
		}
		popIndent();


		if (faults.size() > 0) {
			emitLine("'500':", INDENT);
			emitOpenAPI_description(faultsDescription, "Failure");
			emitContentTags();
			emitRef(getCommonAncestor(faults));
		}
	}

	/**
	 * Precondition: faults is non-empty. Each chain runs from a fault up to its root and is
	 * compared from the root end. index is the smallest position in the first fault's chain whose
	 * tail every chain so far shares. It never decreases, so each later comparison stops there.
	 * Objects are compared by identity.
	 */
	EvdatixObject getCommonAncestor(List<DataObject> faults) {

		EvdatixObject firstFault = faults.get(0);
		if (faults.size() == 1) {
			return firstFault;
		}

		ArrayList<EvdatixObject> faultsList = getParentsList(firstFault);

		int index = 0; // prefix length for the common ancestor
		for (DataObject fault : faults) {
			ArrayList<EvdatixObject> parentsList = getParentsList(fault);
			int faultsIndex = faultsList.size();
			int parentsIndex = parentsList.size();

			// Find the common prefix of the compared lists
			while (faultsIndex > index && parentsIndex > 0) {
				faultsIndex--;
				EvdatixObject o = faultsList.get(faultsIndex);
				parentsIndex--;
				if (o != parentsList.get(parentsIndex)) {
					index = faultsIndex + 1; // Update the prefix length
					break;
				}
				// E.g. faults A and E, with A's chain [A, E, R]: E's chain [E, R] is used up at
				// position 1, so E itself is returned.
				if (parentsIndex == 0) {
					// The whole chain of this fault matched: the fault itself is the common ancestor
					index = faultsIndex;
				}
			}
		}
		return faultsList.get(index);
	}

	/**
	 * Returns the object followed by each base in turn, ending at the root; the list is never
	 * empty.
	 */
	ArrayList<EvdatixObject> getParentsList(EvdatixObject fault) {
		ArrayList<EvdatixObject> result = new ArrayList<EvdatixObject>();
		do {
			result.add(fault);
			fault = fault.getBaseObject();
		} while (fault != null);
		return result;
	}

	/**
	 * Opens the content, media type and schema blocks; callers close them by popping a saved
	 * indent.
	 */
	private void emitContentTags() {
		emitLine("content:", INDENT);
		emitLine(APPLICATION_JSON, INDENT);
		emitLine("schema:", INDENT);
	}

	/**
	 * Core schemas come before all others: the any-type schema, the managed-object reference
	 * schemas, then a boxed object and a boxed array for each primitive.
	 */
	private void emitCoreObjects() {
		emitAnySchema();
		emitMoRefSchema();
		for (Primitive primitive : PRIMITIVES) {
			emitBoxedPrimitive(primitive);
		}
	}

	/**
	 * The any-type schema is written without a trailing gap so a discriminator can be appended.
	 * Each primitive's wire name maps to its prefixed schema, and an array mapping is added when
	 * capitalizing the wire name does not give the type name.
	 */
	private void emitAnySchema() {
		emitSchemaObject(_Any, /*emitGap*/ false);
		pushIndent();
		emitLine(INDENT, "discriminator:");
		emitLine(INDENT, "propertyName: ", DISCRIMINATOR);
		emitLine("mapping:");
		indent();
		for (Primitive p : PRIMITIVES) {
			emitLine(p.wsdlName, ": '#/components/schemas/", PRIMITIVE_PREFIX, p.typeName, "'");
			String arrayItemsType = capitalize(p.wsdlName);
			if (!arrayItemsType.equals(p.typeName)) {
				emitLine(ARRAY_WIRE_PREFIX, arrayItemsType, ": '#/components/schemas/", ARRAY_WIRE_PREFIX, p.typeName, "'");
			}
		}
		unindent();
		popIndent();
		emitGap();

		emitSchemaObject(createBoxedArray(EvdatixDecl.TypeId.DATA, _Any, "AnyType", null));
	}

	/**
	 * In eve the generic reference schema gets a discriminator on its type property that maps each
	 * managed object to its reference schema. A reference schema is then written for every managed
	 * object with a base. The type enum and the boxed reference array follow in both profiles.
	 */
	private void emitMoRefSchema() {
		emitSchemaObject(_MoRef, /*emitGap*/ !_eve);
		if (_eve) {
			pushIndent();
			emitLine(INDENT, "discriminator:");
			emitLine(INDENT, "propertyName: type");
			emitLine("mapping:", INDENT);
			for (ManagedObject managedObject : _managedObjects) {
				emitPartial(_linkResolver.getId(managedObject), ": ");
				emitSchemaRef(getMoRefSchemaName(managedObject));
			}
			popIndent();
			emitGap();
			_managedObjects.forEach(this::emitMoRefSchema);
		}
		emitEnumSchema(_moTypesList.fillEnum(_managedObjects));

		emitSchemaObject(createBoxedArray(_MoRef));
	}

	/**
	 * Roots get no schema of their own, since getMoRefSchemaName maps them to the generic one. A
	 * child of a root extends the generic reference; a deeper object extends its base, which
	 * emitRef turns into the base's own reference schema, so reference schemas mirror the
	 * managed-object hierarchy.
	 */
	private void emitMoRefSchema(ManagedObject managedObject) {
		EvdatixObject base = managedObject.getBaseObject();
		if (base == null) {
			return;
		}
		String schemaName = getMoRefSchemaName(managedObject);
		String description = "Reference to an instance of the " +
			getLink(managedObject, LinkContext.DATA_OBJECT) +
			" managed object.";
		DummyRawObject rawMoRef = new DummyRawObject(schemaName, description);
		DataObject moRef = new DataObject(rawMoRef, null);
		moRef.setVersion(managedObject.getVersion());
		moRef.setBaseObject(base.getBaseObject() == null ? _MoRef : base);
		emitSchemaObject(moRef);
	}

	/**
	 * Only eve, and only for objects with a base, uses the per-type name "MoRef" plus the object's
	 * id; every other case shares MOREF_SCHEMA_NAME.
	 */
	private String getMoRefSchemaName(ManagedObject managedObject) {
		return _eve && (managedObject.getBaseObject() != null) ?
			"MoRef" + _linkResolver.getId(managedObject) : MOREF_SCHEMA_NAME;
	}

	private void emitBoxedPrimitive(Primitive primitive) {
		BoxedPair boxedPair = createBoxedPrimitive(primitive);
		emitSchemaObject(boxedPair._boxedObject);
		emitSchemaObject(boxedPair._boxedArray);
	}

	private void emitMethodParamsObjects() {
		// Sorted by JSON name so output order does not follow map iteration. In eve their links
		// are disabled; in both profiles their properties render privileges.
		DataObject[] methodParamsList = _methodParams.values().toArray(new DataObject[0]);
		Arrays.sort(methodParamsList, EvdatixObjectComparator);
		LinkContext context = _eve ? LinkContext.DISABLED : null;
		for (DataObject methodParams : methodParamsList) {
			emitSchemaObject(methodParams, context, /*withPrivilege*/ true);
		}
	}

	/**
	 * Each data object is followed by its boxed array schema; eve adds the transcoder error schema
	 * after them.
	 */
	private void emitDataObjects() {
		for (DataObject dataObject : _dataObjects) {
			emitSchemaObject(dataObject);
			emitSchemaObject(createBoxedArray(dataObject));
		}

		if (_eve) {
			emitTranscoderErrorDefinition();
		}
	}

	/**
	 * Enums rejected by shouldEmit are skipped. Constant enums get only the string schema; the
	 * others also get a boxed object and a boxed array.
	 */
	private void emitEnums() {
		for (emitters.model.Enum enum_ : _enums) {
			if (!shouldEmit(enum_)) {
				continue;
			}
			emitEnumSchema(enum_);
			if (!enum_.isConstants()) {
				BoxedPair boxedPair = createBoxedEnum(enum_);
				emitSchemaObject(boxedPair._boxedObject);
				emitSchemaObject(boxedPair._boxedArray);
			}
		}
	}

	/**
	 * Each value is checked by its index with shouldEmitEnumValue, so only accepted values appear
	 * in the enum list.
	 */
	private void emitEnumSchema(emitters.model.Enum enum_) {
		pushIndent();
		emitSchemaEntry(_linkResolver.getId(enum_));

		emitLine("type: string");
		String description = _docRenderer.renderDescription(enum_);
		emitOpenAPI_description(description);
		emitLine("enum:", INDENT);
		List<String> values = enum_.getValueList();
		for (int i = 0; i < values.size(); ++i) {
			if (MarkdownRenderer.shouldEmitEnumValue(enum_, i)) {
				emitLine("- '", values.get(i), "'");
			}
		}
		emitGap();

		popIndent();
	}

	private void emitSchemaObject(DataObject object) {
		emitSchemaObject(object, /*emitGap*/ true);
	}

	private void emitSchemaObject(DataObject object, LinkContext context, boolean withPrivilege) {
		emitSchemaObject(object, /*emitGap*/ true, context, withPrivilege);
	}

	/**
	 * In eve, schemas of recorded response objects render with links disabled; otherwise null is
	 * passed as the context.
	 */
	private void emitSchemaObject(DataObject object, boolean emitGap) {
		LinkContext context = _eve && _responseObjects.contains(object) ?
			LinkContext.DISABLED : null;
		emitSchemaObject(object, emitGap, context, /*withPrivilege*/ false);
	}

	/**
	 * Each schema is written at a pushed indent that popIndent restores. A caller that passes
	 * emitGap false may append keys to the schema before writing the gap itself.
	 */
	private void emitSchemaObject(DataObject object, boolean emitGap, LinkContext context, boolean withPrivilege) {
		pushIndent();
		emitSchemaEntry(_linkResolver.getId(object));

		emitOpenAPI_object(object, context, withPrivilege);

		if (emitGap) {
			emitGap();
		}
		popIndent();
	}

	/**
	 * In eve a schema id equal to the transcoder error id would clash with
	 * emitTranscoderErrorDefinition, so it fails fast. Leaves the indent one level deeper for the
	 * schema body.
	 */
	private void emitSchemaEntry(String id) {
		if (TRANSCODER_ERROR_ID.equals(id) && _eve) {
			throw new RuntimeException("Transcoder error ID collision!");
		}
		emitLine(id, ":");
		indent();
	}

	/**
	 * Managed objects are referenced through their reference schema name, not through their own
	 * id.
	 */
	private void emitRef(EvdatixObject object) {
		String ref =
			(object.getKind() == EvdatixObject.Kind.ManagedObject) ?
			getMoRefSchemaName((ManagedObject)object) :
			_linkResolver.getId(object);
		emitRef(ref);
	}

	/**
	 * _emitNextRefWithAllOf is a one-shot flag. When it is set, the reference is wrapped as
	 * "allOf: - $ref" so that sibling keys such as nullable, deprecated or description still
	 * apply, and the flag is then cleared.
	 */
	private void emitRef(String typeName) {
		if (_emitNextRefWithAllOf) {
			emitLine("allOf:", INDENT);
			emitPartial("- ");
			emitRefRaw(typeName);
			unindent();
			_emitNextRefWithAllOf = false;
		} else {
			emitRefRaw(typeName);
		}
	}

	private void emitRefRaw(String typeName) {
		emitPartial("$ref: ");
		emitSchemaRef(typeName);
	}

	private void emitSchemaRef(String schemaId) {
		emitLine("'#/components/schemas/", schemaId, "'");
	}

	/**
	 * Arrays put the element type under items and clear the allOf flag, because nullable or
	 * deprecated apply to the array itself, not to the element reference. Link declarations are
	 * written as plain strings whatever their type.
	 */
	private void emitDecl(EvdatixDecl decl) {
		if (decl.isArray()) {
			emitLine("type: array");

			emitLine("items:", INDENT);
			_emitNextRefWithAllOf = false;
		}

		EvdatixDecl.TypeId typeId = !decl.isLink() ?
			decl.getTypeId() :
			EvdatixDecl.TypeId.STRING;


		switch (typeId) {
		case BOOLEAN:
			emitOpenAPI_type("boolean");
			break;
		// OpenAPI defines only int32 and int64 integer formats, so 8- and 16-bit ranges are given
		// as minimum and maximum.
		case BYTE:
			emitOpenAPI_int(BYTE_MIN, BYTE_MAX);
			break;
		case SHORT:
			emitOpenAPI_int(SHORT_MIN, SHORT_MAX);
			break;
		case INT:
			emitOpenAPI_type("integer", "int32");
			break;
		case LONG:
			emitOpenAPI_type("integer", "int64");
			break;
		case FLOAT:
			emitOpenAPI_type("number", "float");
			break;
		case DOUBLE:
			emitOpenAPI_type("number", "double");
			break;
		case BINARY:
			emitOpenAPI_type("string", "byte");
			break;
		case DATETIME:
			emitOpenAPI_type("string", "date-time");
			break;
		case URI:
		case METHODNAME:
		case PROPPATH:
		case TYPENAME:
			emitOpenAPI_type("string");
			break;
		case STRING:
			// Secret strings use the password format.
			if (decl.isSecret()) {
				emitOpenAPI_type("string", "password");
			} else {
				emitOpenAPI_type("string");
			}
			break;
		case ANY:
			emitRef(ANY_SCHEMA_NAME);
			break;
		// A managed declaration without an object uses the generic reference schema.
		case MANAGED:
			EvdatixObject mo = decl.getObject();
			String moSchema = (mo == null) ?
				MOREF_SCHEMA_NAME :
				getMoRefSchemaName((ManagedObject)decl.getObject());
			emitRef(moSchema);
			break;
		case ENUM:
		case DATA:
			emitRef(decl.getObject());
			break;
		default:
			throw new RuntimeException("Unexpected object type: " + decl.getTypeId());
		} // switch

		// Cleared after every declaration so a flag set for this value never wraps a later
		// reference.
		_emitNextRefWithAllOf = false;
	}

	private void emitOpenAPI_type(String type) {
		emitLine("type: ", type);
	}

	private void emitOpenAPI_type(String type, String format) {
		emitOpenAPI_type(type);
		emitLine("format: ", format);
	}

	private void emitOpenAPI_int(String min, String max) {
		emitOpenAPI_type("integer");
		emitLine("minimum: ", min);
		emitLine("maximum: ", max);
	}

	/**
	 * Writes the type, deprecation, the eve added-in mark and the description, then the filtered
	 * properties followed by their required names. Last comes the base object as an allOf
	 * reference, which expresses inheritance.
	 */
	private void emitOpenAPI_object(EvdatixObject object, LinkContext context, boolean withPrivilege) {
		emitLine("type: object"); // FIXME: Is that really necessary?

		Version version;

		if (object.isDeprecated()) {
			emitLine("deprecated: true");
		}

		version = object.getVersion();
		String satelliteDisclaimer = null;
		// A structure from a namespace other than evdatix that is not in the base namespace gets a
		// note limiting it to operations under its namespace prefix.
		if (version != null) {
			if (_eve && version.isNonInitialViJsonRelease() &&
				(version.getDisplayName() != null))
			{
				emitLine("x-vmw-doc-added-in: ", version.getDisplayName());
			}
			String namespace = version.getNamespace();
			if (!"evdatix".equals(namespace) && !version.isBaseNamespace(_defaultNamespace)) {
				satelliteDisclaimer = "This structure may be used only with operations rendered under " +
					"`/" + namespace + "`.";
			}
		}

		emitOpenAPI_description(_docRenderer.renderDescription(object, satelliteDisclaimer));

		List<Property> properties = object.getPropertyListWithOverrides();
		Iterator<Property> iter = properties.stream().filter(p->shouldEmit(p)).iterator();
		if (iter.hasNext()) {
			emitLine("properties:", INDENT);
			List<String> requiredFields = new ArrayList<>();

			for (; iter.hasNext();) {
				Property property = iter.next();
				EvdatixDecl decl = property.getDecl();
				String name = property.getName();
				if (!decl.isOptional()) {
					requiredFields.add(name);
				}

				pushIndent();
				emitLine(name, ":");
				indent();

				// A deprecated property, or one whose description was written, needs its reference
				// wrapped in allOf to keep those keys.
				if (decl.isDeprecated()) {
					emitLine("deprecated: true");
					_emitNextRefWithAllOf = true;
				}

				// Privileges are shown only for method-parameter objects, the only callers passing
				// withPrivilege true.
				String privilege = withPrivilege ? property.getPrivilegeId() : null;
				_emitNextRefWithAllOf |= emitOpenAPI_description(
					_docRenderer.renderDescription(property, privilege, decl, context));
				emitDecl(decl);
				popIndent();
			}
			// Closes the properties block before the required list so both sit at the schema
			// level.
			unindent();
			if (!requiredFields.isEmpty()) {
				emitLine("required:", INDENT);
				for (String name : requiredFields) {
					emitLine("- ", name);
				}
				unindent();
			}
		}

		EvdatixObject base = object.getBaseObject();
		if (base != null) {
			_emitNextRefWithAllOf = true;
			emitRef(base);
		}
	}

	private void emitOpenAPI_summary(String summary) {
		emitOpenAPI_multiline("summary", summary, null);
	}

	private boolean emitOpenAPI_description(String description) {
		return emitOpenAPI_description(description, null);
	}

	private boolean emitOpenAPI_description(String description, String defaultValue) {
		return emitOpenAPI_multiline("description", description, defaultValue);
	}

/**
 * Return true if the description was emitted.
 */
	private boolean emitOpenAPI_multiline(String identifier, String description, String defaultValue) {
		// An empty or null description falls back to defaultValue; with no default, nothing is
		// written and false is returned.
		if ((description == null) || description.length() == 0) {
			if (defaultValue == null) {
				return false;
			} else {
				description = defaultValue;
			}
		}

		emitPartial(identifier, ": ");
		// Block scalar with an explicit indentation indicator matching the indent width.
		emitLine("|", String.valueOf(INDENT_SPACES.length()));
		indent();
		// Each description line is written one level deeper than its key, matching the indicator
		// above.
		emitMultiline(description);
		unindent();
		return true;
	}

	/**
	 * Shared moId path parameter component, referenced by every public operation.
	 */
	private void emitMoIdParameter() {
		pushIndent();
		emitLine(MOID_PARAM_SCHEMA_NAME, ":");
		emitLine(INDENT, "name: ", MOID_PARAM_NAME);
		emitLine("in: path");
		emitLine("required: true");
		emitLine("description: ", MOREF_VALUE_DOC);
		emitLine("schema:", INDENT);
		emitLine("type: string");
		emitGap();
		popIndent();
	}

	/**
	 * Inline moId parameter for eve operations, whose description names the managed type, e.g.
	 * typeName "Folder" gives "`Folder/{moId}`".
	 */
	private void emitMoIdParameter(String typeName, String entity) {
		pushIndent();
		emitLine("- name: ", MOID_PARAM_NAME);
		emitLine(INDENT, "in: path");
		emitLine("required: true");
		emitLine("description: ",
			"The unique identifier for the managed object to which the ", entity, " attaches; " +
			"the serialized managed object reference for a request has the form " +
			"`moType/moId`, in this case `", typeName, "/{moId}`.");
		emitLine("schema:", INDENT);
		emitLine("type: string");
		emitGap();
		popIndent();
	}

	/**
	 * Shared release path parameter component, referenced by every eve operation.
	 */
	private void emitVersionParameter() {
		pushIndent();
		emitLine(VERSION_PARAM_NAME, ":");
		emitLine(INDENT, "name: ", VERSION_PARAM_NAME);
		emitLine("in: path");
		emitLine("required: true");
		emitVersionParamDescription();
		emitLine("schema:", INDENT);
		emitLine("type: string");
		emitGap();
		popIndent();
	}

	/**
	 * Writes the fixed transcoder operation under the release segment. It has an optional
	 * target_release query parameter, XML or JSON bodies and 200 responses, and 400 and 401
	 * responses with the transcoder error schema. Indent calls are paired block by block, so
	 * changing one shifts every line after it.
	 */
	private void emitTranscoderOperation() {
		pushIndent();
		emitOperationSchema();
		emitLine("/transcoder", ":");
		emitLine(INDENT, "post", ":");
		indent();
		// Without a default namespace there is no navigation tag, so only the transcoder tag is
		// listed.
		String tags = (_defaultNamespace != null)
				? "Virtual Infrastructure, " + TRANSCODER_TAG
				: TRANSCODER_TAG;
		emitLine("tags: [" + tags + "]");
		emitOpenAPI_summary("Transcodes a data object from XML to VI/JSON or vice versa.");
		emitLine("operationId: ", "Transcoder_Transcode");
		emitLine("x-vmw-doc-added-in: ", "vSphere API Release 8.0.2.0");
		String description =
			"Transcodes and validates the integrity of a JSON or XML\n" +
			"serialized data object.\n\n" +

			"Transcoding is available from JSON to XML and vice versa.\n" +
			"Additionally, the same encoding type can be used both for\n" +
			"input and output, which is useful for schema validation as\n" +
			"the transcoder service always does schema validation.\n" +
			"Accordingly, requests with data objects that do not match\n" +
			"the selected `{release}` are rejected.";
		emitOpenAPI_description(description);
		emitLine("parameters:", INDENT);
		pushIndent();
		emitLine("- name: ", "target_release");
		emitLine(INDENT, "in: query");
		emitLine("required: false");
		description =
			"The target vSphere release.\n\n" +

			"The optional `target_release` query parameter can be used to\n" +
			"downgrade the data object to a previous release. According\n" +
			"to the rules for backward compatibility, this is achieved by\n" +
			"removing all fields that were not present in the target\n" +
			"release - and upcasting in case the data object is introduced\n" +
			"after the target release.";
		emitOpenAPI_description(description);
		emitLine("schema:", INDENT);
		emitLine("type: string");
		emitGap();
		popIndent();
		emitOperationSchemaParams();
		unindent();
		pushIndent();
		emitLine("requestBody:", INDENT);
		description =
			"The XML or JSON object to be transcoded.\n" +
			"Should be a valid representation of Data Object\n" +
			"defined in the 'vim' namespace.";
		emitOpenAPI_description(description);
		emitLine("required: true");
		emitLine("content:", INDENT);
		pushIndent();
		emitLine("application/xml:", INDENT);
		emitLine("schema:", INDENT);
		emitLine("type: object");
		popIndent();
		pushIndent();
		emitLine(APPLICATION_JSON, INDENT);
		emitLine("schema:", INDENT);
		emitLine("type: object");
		popIndent();
		popIndent();
		emitLine("security:", INDENT);
		emitLine("- ", SECURITY_SCHEME_NAME, ": []");
		unindent();
		emitLine("responses:", INDENT);
		emitLine("'200':", INDENT);
		emitOpenAPI_description("OK");
		emitLine("content:", INDENT);
		pushIndent();
		emitLine("application/xml:", INDENT);
		emitLine("schema:", INDENT);
		emitLine("type: object");
		popIndent();
		pushIndent();
		emitLine(APPLICATION_JSON, INDENT);
		emitLine("schema:", INDENT);
		emitLine("type: object");
		popIndent();
		unindent();
		unindent();
		pushIndent();
		// A bold Markdown link to the error structure's page through a relative path, reused in
		// both error descriptions.
		String transcoderErrorLink =
			String.format("**[%s](../../../../../data-structures/%s/)**",
				TRANSCODER_ERROR_ID, TRANSCODER_ERROR_ID);
		emitLine("'400':", INDENT);
		description =
			transcoderErrorLink + " with `error_type` `InvalidArgument` -\n" +
			"thrown when invalid header or query params are supplied.\n\n" +
			transcoderErrorLink + " with `error_type` `InvalidRequest` -\n" +
			"thrown when an invalid data object is passed as a body parameter.";
		emitOpenAPI_description(description);
		emitLine("content:", INDENT);
		emitLine(APPLICATION_JSON, INDENT);
		emitLine("schema:", INDENT);
		emitRef(TRANSCODER_ERROR_ID);
		popIndent();
		pushIndent();
		emitLine("'401':", INDENT);
		description =
			transcoderErrorLink + " with `error_type` `SecurityError` -\n" +
			"thrown when the user is not authenticated.";
		emitOpenAPI_description(description);
		emitLine("content:", INDENT);
		emitLine(APPLICATION_JSON, INDENT);
		emitLine("schema:", INDENT);
		emitRef(TRANSCODER_ERROR_ID);
		popIndent();
		popIndent();
	}

	/**
	 * Written only when a transcoder description path was given; its {$RELEASE} placeholders are
	 * replaced as in the header description.
	 */
	private void emitTranscoderTag() {
		if (_pathToTranscoderDescription == null) {
			return;
		}
		Path p = Paths.get(_pathToTranscoderDescription);
		String description;
		try {
			description = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(
				"Error while reading description file " + p.toAbsolutePath(), e);
		}
		description = description.replace("{$RELEASE}", _release);
		emitLine("- name: ", TRANSCODER_TAG);
		indent();
		emitOpenAPI_description(description);
		unindent();
	}

	/**
	 * Schema of the transcoder error body with string properties error_type and error_message. It
	 * is written directly rather than through emitSchemaEntry, whose collision check would reject
	 * this id in eve.
	 */
	private void emitTranscoderErrorDefinition() {
		pushIndent();
		emitLine(TRANSCODER_ERROR_ID + ":", INDENT);
		emitLine("type: object");
		emitOpenAPI_description("Transcoder error.");
		emitLine("properties:", INDENT);
		emitLine("error_type:", INDENT);
		String description =
			"The type of the error. One of {InvalidArgument, InvalidRequest,\n" +
			"SecurityError}.";
		emitOpenAPI_description(description);
		emitLine("type: string");
		unindent();
		emitLine("error_message:", INDENT);
		emitOpenAPI_description("The error message.");
		emitLine("type: string");
		emitGap();
		popIndent();
	}

	/**
	 * Delegates to the profile's link resolver.
	 */
	@Override
	protected String getLink(EvdatixApi object, LinkContext context) {
		return _linkResolver.getLink(object, context);
	}

	/**
	 * An object passes only if the base emitter's shouldEmit accepts it and it is not in
	 * OBJECTS_TO_SKIP.
	 */
	private static ObjectsEnumerator enumerateObjects(String defaultNamespace) {
		class EnumeratorFilter implements ObjectsEnumerator.Filter {
			@Override
			public boolean shouldEmit(EvdatixObject object) {
				return ViJsonEmitter.shouldEmit(object) && !OBJECTS_TO_SKIP.contains(object);
			}
		}

		return new ObjectsEnumerator(
			ObjectRegistry.getAllObjects(),
			new EnumeratorFilter(),
			defaultNamespace);
	}

	/**
	 * Keeps the methods accepted by shouldEmit and sorts them by name, so path order does not
	 * depend on the model's list order.
	 */
	protected static List<Method> getReleasedMethods(ManagedObject managedObject) {
		List<Method> allMethods = managedObject.getFullMethodList();
		List<Method> methods = new ArrayList<>(allMethods.size());
		for (Method method : allMethods) {
			if (shouldEmit(method)) {
				methods.add(method);
			}
		}

		methods.sort(NameComparator);
		return methods;
	}

	/**
	 * Same filtering and name ordering as getReleasedMethods, applied to properties.
	 */
	protected static List<Property> getReleasedProperties(ManagedObject object) {
		List<Property> allProperties = object.getFullPropertyList();
		List<Property> properties = new ArrayList<>(allProperties.size());
		for (Property property : allProperties) {
			if (shouldEmit(property)) {
				properties.add(property);
			}
		}

		properties.sort(NameComparator);
		return properties;
	}

	/**
	 * Orders by name with String.compareTo, which is case-sensitive.
	 */
	private static final Comparator<EvdatixApi> NameComparator = new Comparator<EvdatixApi>() {
			@Override
			public int compare(EvdatixApi lhs, EvdatixApi rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		};

	/**
	 * Orders by JSON name, giving a fixed order for the method-parameters schemas.
	 */
	private static final Comparator<EvdatixObject> EvdatixObjectComparator =
		new Comparator<EvdatixObject>() {
			@Override
			public int compare(EvdatixObject lhs, EvdatixObject rhs) {
				return lhs.getJsonName().compareTo(rhs.getJsonName());
			}
		};

	private static final String SECURITY_SCHEME_NAME = "Session";

	private static final String VERSION_PARAM_NAME = "release";
	private static final String VERSION_PARAM_SCHEMA_NAME = VERSION_PARAM_NAME;

	private static final String TRANSCODER_TAG = "WireFormatTranscoder";
	private static final String TRANSCODER_ERROR_ID = "ViTranscoderErrorResponse";

	/**
	 * Property getters declare no faults, so they get no 500 response.
	 */
	private static final List<DataObject> NO_FAULTS = Collections.emptyList();

	/**
	 * Core objects extended with the dynamic data and managed-object reference classes named in
	 * Utils; these are left out of enumeration.
	 */
	private static final Collection<EvdatixObject> OBJECTS_TO_SKIP = new CoreObjects().extend(
		Utils.DynamicDataClassName,
		Utils.ManagedObjectReferenceClassName);

	private static final String BYTE_MIN = "-128";
	private static final String BYTE_MAX = "127";
	private static final String SHORT_MIN = "-32768";
	private static final String SHORT_MAX = "32767";

	/**
	 * Ends with a colon because it is written as a YAML key.
	 */
	private static final String APPLICATION_JSON = "application/json:";
	/**
	 * Two-space indent; its length also serves as the block-scalar indentation indicator in
	 * emitOpenAPI_multiline.
	 */
	private static final String INDENT_SPACES = "  ";

	private final String _baseUrl;
	private final String _release;
	private final boolean _eve;
	private final String _pathToDescription;
	private final String _pathToTranscoderDescription;
	private final String _defaultNamespace;

	private final Set<ManagedObject> _managedObjects;
	private final Set<ManagedObject> _tagsToEmit;
	private final Set<DataObject> _dataObjects;
	/**
	 * Filled while paths are written in eve and read when schemas choose their link context.
	 */
	private final Set<EvdatixObject> _responseObjects;
	private final Set<emitters.model.Enum> _enums;
	private final Set<Namespace> _namespaces;

	private final OpenAPILinkResolver _linkResolver;
	private final MarkdownRenderer _docRenderer;

	private final DataObject _MoRef;
	private final MoTypesList _moTypesList;

	/**
	 * One-shot flag set just before a reference that needs allOf wrapping; emitRef clears it after
	 * use, and emitDecl clears it for arrays and after each declaration.
	 */
	private boolean _emitNextRefWithAllOf;

}
