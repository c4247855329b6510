package models;

/**
 * A poll screen's test. Only used as a field type.
 */
public class Test {
}
