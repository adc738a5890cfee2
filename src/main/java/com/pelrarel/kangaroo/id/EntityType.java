/*
 * Names a kind of entity, and that name is the prefix of a TypedId's text form.
 */
package com.pelrarel.kangaroo.id;

public interface EntityType {
    public String getName();
}
