/* Stand-in for the Facebook SDK's GameRequestContent: a game request built with its Builder;
   getTo() gives the comma-separated recipient ids, if any (stubs/, not the real library). */
package com.facebook.share.model;

/**
 * Keeps message, title and filters but exposes only getTo in this stub, while the real class also
 * has getters for the others.
 */
public final class GameRequestContent {

    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final String title;
    private final String to;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.to = builder.to;
        this.filters = builder.filters;
    }

    public String getTo() {
        return to;
    }

    public static final class Builder {
        private String message;
        private String title;
        private String to;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
