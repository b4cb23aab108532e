package app.core;

/** Receives the option picked in a GameRunActivity setting row (null clears the choice). */
public interface ChoiceHandler {
    void accept(Object choice);
}
