/*
 * Stand-in for Play services' com.google.android.gms.plus.model.people.Person (Play services is
 * not here).
 */
package com.google.android.gms.plus.model.people;

/**
 * Play services declares Person as an interface whose objects it supplies; this stub is a plain
 * class that a test builds directly.
 */
public class Person {
    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;

    public interface Gender {
        int MALE = 0;
        int FEMALE = 1;
        int OTHER = 2;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public Person(String id, String displayName, String imageUrl, int gender) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }
}
