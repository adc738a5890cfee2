/*
 * An entity id made of a kind and an integer serial. Two ids are equal when their kinds are equal
 * and their serials match. toString gives the "name:serial" form that IdGenerator.parse reads and
 * FlashcardDao stores.
 */
package com.pelrarel.kangaroo.id;

public class TypedId {
    private final EntityType kind;
    private int serial;

    public TypedId(EntityType kind, int id) {
        this.kind = kind;
        serial = id;
    }

    public int getSerial() {
        return serial;
    }

    public EntityType getKind() {
        return kind;
    }

    @Override
    public boolean equals(Object o) {
        TypedId id;
        boolean isEqual = false;
        if (this == o) {
            isEqual = true;
        } else if (o != null && o instanceof TypedId) {
            id = (TypedId) o;
            if (kind == null ? id.kind == null : kind.equals(id.kind)) {
                if (serial == id.serial) {
                    isEqual = true;
                }
            }
        }

        return isEqual;
    }

    /**
     * For example, a kind hashing to h with serial 5 gives 31 * (31 + h) + 5, and a null kind
     * counts as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = prime + (kind == null ? 0 : kind.hashCode());
        hash = prime * hash + serial;
        return hash;
    }

    /**
     * kind must be non-null here. For example, SubjectType with serial 3 gives "subject:3".
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(kind.getName()).append(':').append(serial);
        return buf.toString();
    }
}
