package models;

/**
 * Poll question kinds: one choice, several choices, or free text.
 */
public enum QuestionType {
	SINGLE,
	MULTIPLE,
	FREE;
}
