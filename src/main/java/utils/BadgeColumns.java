package utils;

/** Column names of stored badge entries. */
interface BadgeColumns {
    /**
     * "_id" follows the Android convention for cursor row ids.
     */
    String ID = "_id";

    String PACKAGE = "package";

    String CLASS = "class";

    String BADGE_COUNT = "badgecount";

    String ICON = "icon";

}
