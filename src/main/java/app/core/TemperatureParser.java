package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Parses temperature readings and finds the highest positive one of a given type. */
public abstract class TemperatureParser {
  /**
   * Groups capture value, type and name in that order; the value group accepts any run of digits,
   * dashes and dots, so it is not checked as a number here.
   */
  public static final RegexHolder PATTERN = new RegexHolder("Temperature\\{mValue=([-\\d.]+),\\s*mType=(-?\\d+),\\s*mName=([^,}]+)");

  /** Returns the highest positive reading of type [tempType], or null when there is none. */
  public static Double maxPositiveReading(List readings, int tempType) {
    ArrayList matching = new ArrayList<>();
    Iterator iterator = readings.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      Temperature temp = (Temperature) next;
      if (temp.type == tempType && temp.celsius > 0.0) {
        matching.add(next);
      }
    }
    Iterator matches = matching.iterator();
    if (!matches.hasNext()) {
      return null;
    }
    double best = ((Temperature) matches.next()).celsius;
    while (matches.hasNext()) {
      best = Math.max(best, ((Temperature) matches.next()).celsius);
    }
    return best;
  }

  /**
   * Regex matches that the transform maps to null are dropped; text with no match yields an empty
   * list.
   */
  public static List parseTemperatures(String raw) {
    return SequenceUtils.toList(SequenceUtils.mapNotNull(RegexHolder.findAll(PATTERN, raw), new TextTransform((byte) 4)));
  }
}
