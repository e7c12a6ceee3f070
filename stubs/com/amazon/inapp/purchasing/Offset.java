/*
 * Stand-in for the Amazon in-app purchasing SDK: a position in a user's purchase history, kept as
 * text between runs. Offset.fromString(offset.toString()) equals offset.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String position;

    private Offset(final String position) {
        this.position = position;
    }

    public static Offset fromString(final String position) {
        return new Offset(position);
    }

    @Override
    public String toString() {
        return position;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Offset && position.equals(((Offset) other).position);
    }

    @Override
    public int hashCode() {
        return position.hashCode();
    }
}
