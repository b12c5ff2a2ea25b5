package net.zalvovan;

/**
 * Values shared by the channel profiles.
 */
public class Profile {
    /**
     * The values are those of Google Play services' Person gender codes.
     */
    public enum Gender {
        MALE(0, "Male"),
        FEMALE(1, "Female"),
        OTHER(2, "Other");

        private int value;
        private String name;

        private Gender(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Naver's gender text: "M", "F", anything else or null is OTHER.
         */
        public static Gender getGender(String gender) {
            // equalsIgnoreCase returns false for null, so null reaches OTHER. Lower-case "m" and
            // "f" also match.
            if ("M".equalsIgnoreCase(gender))
                return MALE;
            if ("F".equalsIgnoreCase(gender))
                return FEMALE;
            return OTHER;
        }
    }
}
