package models;

/**
 * A time choice on the main screen. Only used as a field type.
 */
public class TimeButton {
}
