/*
 * Entity kind named "exam", used in a TypedId to mark ids that link flashcards to an exam.
 */
package com.pelrarel.kangaroo.id;

public class ExamType implements EntityType {
    private final String name;

    public ExamType() {
        name = "exam";
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * True for any EntityType whose name matches "exam" ignoring case, not only for ExamType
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
