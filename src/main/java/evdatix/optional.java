package evdatix;

/**
 * Lets a field, return value or parameter be absent. Outside LTS and disabled versions, arrays
 * and fields added after their class need it; a parameter needs it to carry its own version.
 */
public @interface optional {}
