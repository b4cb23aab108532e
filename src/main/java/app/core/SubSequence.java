/*
 * Views a window of another ItemSequence from startIndex up to endIndex, holding end - start
 * items, without copying. The constructor rejects negative indices, or an end before the start,
 * with IllegalArgumentException. dropFirst and take return new windows over the same source, and
 * iteration goes through IndexedIterator.
 */
package app.core;

import java.util.Iterator;

// The items of another sequence from startIndex up to endIndex.
public final class SubSequence implements ItemSequence, PullSource {
  public final ItemSequence source;
  public final int startIndex;
  public final int endIndex;

  public SubSequence(ItemSequence source, int startIndex, int endIndex) {
    this.source = source;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    // The fields are set before these checks, but a failing check throws, so no instance is
    // returned. Equal indices are allowed and make an empty window.
    if (startIndex < 0) {
      String message = Helpers.concatStringInt("startIndex should be non-negative, but is ", startIndex);
      throw new IllegalArgumentException(message.toString());
    } else if (endIndex < 0) {
      String message = Helpers.concatStringInt("endIndex should be non-negative, but is ", endIndex);
      throw new IllegalArgumentException(message.toString());
    } else if (endIndex < startIndex) {
      String message = Helpers.concatStringIntStringInt("endIndex should be not less than startIndex, but was ", endIndex, " < ", startIndex);
      throw new IllegalArgumentException(message.toString());
    }
  }

  @Override
  public final ItemSequence dropFirst() {
    int end = this.endIndex;
    int start = this.startIndex;
    // A span of 1 or less has nothing left after dropping one item, so the shared empty sequence
    // is returned; start 3 and end 5 give a window of 4 to 5.
    if (1 >= end - start) {
      return NoElementsSequence.INSTANCE;
    } else {
      return new SubSequence(this.source, start + 1, end);
    }
  }

  @Override
  public final Iterator iterator() {
    return new IndexedIterator(this);
  }

  @Override
  public final ItemSequence take() {
    int end = this.endIndex;
    int start = this.startIndex;
    // Caps the window at 4 items: start 2 and end 10 give 2 to 6, and a span of 4 or fewer returns
    // this unchanged.
    if (4 >= end - start) {
      return this;
    } else {
      return new SubSequence(this.source, start, start + 4);
    }
  }
}
