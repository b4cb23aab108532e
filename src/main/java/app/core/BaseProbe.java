package app.core;

/**
 * The outcome of one update check: ProbeHolder (nothing newer), SettingEntry (a newer version) or
 * TextValue (an error message). UpdateActivity tells them apart by type.
 */
public abstract class BaseProbe {
}
