/*
 * Declares a public class that has no fields or methods.
 */
package gov.pelraro.healthiq.util;

public class AvailableAchievements {

}
