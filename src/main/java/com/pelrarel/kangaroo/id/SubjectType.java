/*
 * Entity kind named "subject", used in a TypedId to mark ids that link flashcards to a subject.
 */
package com.pelrarel.kangaroo.id;

public class SubjectType implements EntityType {
    private final String name;

    public SubjectType() {
        name = "subject";
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * True for any EntityType whose name matches "subject" ignoring case, not only for SubjectType
     * instances.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o != null) {
            if (this == o) {
                isEqual = true;
            } else if (o instanceof EntityType) {
                isEqual = name.equalsIgnoreCase(((EntityType) o).getName());
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return 31 + name.hashCode();
    }
}
