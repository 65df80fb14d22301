/*
 * Plain record that Gson maps to and from JSON by field name.
 */
package you.in.spark.parallel;

/**
 * One app in the stored lists: the recent apps ("734hj") and the launchable apps
 * ("ywivtypxetron"), kept as JSON by Gson.
 */
final class RecentApp {
	String label;

	String packageName;

	int icon;
}
