/*
 * Turns a text dump of layer state into a sorted list of distinct layer names and ranks names by
 * kind. Lines are trimmed, blank ones and ones without the filter are skipped, and the
 * RequestedLayerState name is taken when present. Names that match a helper prefix are then
 * dropped.
 */
package app.core;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LayerDumpParser {
    /**
     * The lazy group stops at the first whitespace run before "parentId=". So
     * "RequestedLayerState{Foo#1 parentId=..." yields "Foo#1".
     */
    public static final RegexHolder layerPattern = new RegexHolder("^RequestedLayerState\\{(.+?)\\s+parentId=");
    /**
     * A layer whose name contains any of these strings anywhere is skipped.
     */
    public static final List<String> ignoredPrefixes = CollectionUtilsKt.listOf(new String[]{"ActivityRecordInputSink", "Bounds for", "Background for", "ActivityRecord{"});

    // Collects the distinct layer names of the dump lines that contain the filter, skipping helper layers, sorted.
    public static List<String> parseLayerNames(String dump, String filter) {
        // The set drops duplicate names before sorting.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        LineIterator lines = new LineIterator(dump);
        while (lines.hasNext()) {
            String line = StringUtils.trim((String) lines.next()).toString();
            if (line.length() == 0) continue;
            if (!StringUtils.contains(line, filter, false)) continue;
            // A line without the RequestedLayerState form is kept whole as its layer name.
            String layer = line;
            Matcher matcher = layerPattern.pattern.matcher(line);
            MatchSequence directMatch = BaseFileEntry.match(matcher, 0, line);
            if (directMatch != null) {
                String captured = (String) ((IndexedView) directMatch.groups()).get(1);
                if (captured != null) layer = captured;
            }
            boolean ignored = false;
            if (ignoredPrefixes == null || !ignoredPrefixes.isEmpty()) {
                for (String prefix : ignoredPrefixes) {
                    if (StringUtils.contains(layer, prefix, false)) { ignored = true; break; }
                }
            }
            if (ignored) continue;
            names.add(layer);
        }
        return ListUtils.sortedWith((Iterable) names, new KeyComparator((byte) 4));
    }

    // Ranks a layer name: BLAST SurfaceViews first, then other SurfaceViews, other BLAST layers, "VRI-" layers, the rest.
    public static int classifyLayer(String name) {
        if (StringUtils.contains(name, "SurfaceView", false)) {
            if (StringUtils.contains(name, "(BLAST)", false)) return 0;
            return 1;
        }
        if (StringUtils.contains(name, "(BLAST)", false)) return 2;
        // Only "VRI-" must be a prefix; the other tests match anywhere in the name.
        if (StringUtil.startsWithStr(name, "VRI-")) return 3;
        return 4;
    }
}
