/*
 * Filters files by name, with the rule picked by kind: 0 accepts names like cpu0 or cpu12, while 1
 * and every other kind accept names ending in .json.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class FileNameFilter implements FileFilter {
    public final byte kind;

    public FileNameFilter(byte b) {
        this.kind = b;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.kind) {
            case 0:
                String name = file.getName();
                name.getClass();
                Pattern compile = Pattern.compile("cpu\\d+");
                compile.getClass();
                // matches needs the whole name to fit, so cpufreq or cpu0x are rejected; the
                // pattern is compiled again on each call.
                return compile.matcher(name).matches();
            case 1:
                String name2 = file.getName();
                name2.getClass();
                return name2.endsWith(".json");
            default:
                String name3 = file.getName();
                name3.getClass();
                return name3.endsWith(".json");
        }
    }
}
