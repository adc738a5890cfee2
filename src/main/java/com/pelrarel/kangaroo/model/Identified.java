package com.pelrarel.kangaroo.model;

import com.pelrarel.kangaroo.id.TypedId;

/*
 * Interface for classes that have unique ids.
 */
public interface Identified {
  /**
   * Implementers hand out their own id; FlashcardSet's id stays null until setId is called.
   */
  public TypedId getId();
}
