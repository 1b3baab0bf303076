/*
 * The outer class only scopes Card, an immutable value built once through its constructor and read
 * through getters; the outer class has no state or behaviour of its own.
 */
package com.galtavel.codes.view.fragments.testFolder;

/**
 * Holds the Card that CardPresenterSelector picks its presenters by.
 */
public class HomeNewFragment {

    /**
     * One card on a leanback row: a SETTINGS card shows its icon, a MOVIE card its image from a
     * URL; both show their title.
     */
    public static class Card {

        public enum Type {
            SETTINGS,
            MOVIE
        }

        /**
         * Every field is final and set only in the constructor, so a card cannot change after it
         * is added to a row.
         */
        private final Type type;
        private final String title;
        private final String imageUrl;
        private final int iconResId;

        public Card(Type type, String title, String imageUrl, int iconResId) {
            this.type = type;
            this.title = title;
            this.imageUrl = imageUrl;
            this.iconResId = iconResId;
        }

        public Type getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getIconResId() {
            return iconResId;
        }
    }
}
