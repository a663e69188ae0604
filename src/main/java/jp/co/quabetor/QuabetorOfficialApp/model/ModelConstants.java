/*
 * Declares an empty final class with no constants, fields or methods.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

public final class ModelConstants {
}
