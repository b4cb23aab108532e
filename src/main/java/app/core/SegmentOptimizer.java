/*
 * Turns a chain of ColumnLayout nodes into an ordered list of QR segments and picks the version
 * inside the starting version's size group that holds them. The constructor walks the chain
 * backwards through parent links, merging runs of one mode and inserting ECI segments where the
 * width changes. It adds GS1 markers when gs1 is set, then sizes the result with bitLength and
 * AlphanumericTable.fits. toString lists the segments separated by commas.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class SegmentOptimizer {
    public final OptimalEncoder params;
    public final ArrayList segments;
    public final QrVersion version;

    public SegmentOptimizer(OptimalEncoder optimalEncoder, QrVersion qrVersion, ColumnLayout columnLayout) {
        this.params = optimalEncoder;
        ArrayList arrayList = new ArrayList();
        this.segments = arrayList;
        int count = 0;
        boolean needsEci = false;
        // The walk starts at the last node, and each segment is inserted at index 0, so the
        // finished list reads first to last. count sums scale over the run being merged.
        for (ColumnLayout node = columnLayout; node != null; node = node.parent) {
            Mode mode = node.type;
            int scale = node.scale;
            count += scale;
            ColumnLayout parent = node.parent;
            int width = node.width;
            boolean eci = true;
            // eci is true for a first node in BYTE mode with nonzero width, or for any node whose
            // width differs from its parent's.
            if ((mode != Mode.BYTE || parent != null || width == 0) && (parent == null || width == parent.width)) {
                eci = false;
            }
            if (!needsEci) {
                needsEci = eci;
            }
            if (parent == null || parent.type != mode || eci) {
                arrayList.add(0, new QrSegment(this, mode, node.offset, width, count));
                count = 0;
            }
            if (eci) {
                Mode eciMode = Mode.ECI;
                // Inserted at index 0 after its data segment, so the ECI segment ends up just in
                // front of it.
                arrayList.add(0, new QrSegment(this, eciMode, node.offset, node.width, 0));
            }
        }
        ErrorCorrectionLevel errorCorrectionLevel = optimalEncoder.hints;
        if (optimalEncoder.gs1) {
            Mode eciMode = Mode.ECI;
            QrSegment qrSegment = (QrSegment) arrayList.get(0);
            if (qrSegment != null && qrSegment.mode != eciMode && needsEci) {
                arrayList.add(0, new QrSegment(this, eciMode, 0, 0, 0));
            }
            // FNC1_FIRST_POSITION goes right after a leading ECI segment, or first when there is
            // none.
            arrayList.add(((QrSegment) arrayList.get(0)).mode == eciMode ? 1 : 0, new QrSegment(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0));
        }
        int versionNumber = qrVersion.version;
        // Versions 1–9, 10–26 and 27–40 form the three groups; the search below never leaves the
        // group of the given version.
        int range = Helpers.decrementChecked(versionNumber <= 9 ? 1 : versionNumber <= 26 ? 2 : 3);
        int minVersion;
        int maxVersion;
        if (range == 0) {
            minVersion = 1;
            maxVersion = 9;
        } else if (range == 1) {
            minVersion = 10;
            maxVersion = 26;
        } else {
            minVersion = 27;
            maxVersion = 40;
        }
        // One bit length measured at the given version serves the whole group, since QR
        // character-count field widths change only between groups.
        int bitLength = bitLength(qrVersion);
        // Grow until the data fits, then shrink while a smaller version still fits
        while (versionNumber < maxVersion && !AlphanumericTable.fits(bitLength, QrVersion.forVersion(versionNumber), errorCorrectionLevel)) {
            versionNumber++;
        }
        while (versionNumber > minVersion && AlphanumericTable.fits(bitLength, QrVersion.forVersion(versionNumber - 1), errorCorrectionLevel)) {
            versionNumber--;
        }
        this.version = QrVersion.forVersion(versionNumber);
    }

    public final int bitLength(QrVersion qrVersion) {
        Iterator it = this.segments.iterator();
        int total = 0;
        while (it.hasNext()) {
            QrSegment qrSegment = (QrSegment) it.next();
            int count = qrSegment.byteCount;
            Mode mode = qrSegment.mode;
            int countBits = mode.charCountBits(qrVersion);
            // Mode indicator plus character count, then the payload bits per mode
            int bits = countBits + 4;
            switch (mode.ordinal()) {
                case 1: {
                    int remainder = count % 3;
                    // Example: 8 characters give 2 × 10 bits plus 7 for the leftover two, which is
                    // 27 bits on top of the header.
                    bits += count / 3 * 10 + (remainder == 1 ? 4 : remainder == 2 ? 7 : 0);
                    break;
                }
                case 2:
                    bits += count / 2 * 11 + (count % 2 == 1 ? 6 : 0);
                    break;
                case 4:
                    bits += qrSegment.byteLength() << 3;
                    break;
                case 5:
                    // Ordinal 5 replaces the header sum with countBits plus 12 and ignores the
                    // count.
                    bits = countBits + 12;
                    break;
                case 6:
                    bits += count * 13;
                    break;
                default:
                    break;
            }
            total += bits;
        }
        return total;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.segments.iterator();
        boolean separate = false;
        while (it.hasNext()) {
            QrSegment qrSegment = (QrSegment) it.next();
            if (separate) {
                sb.append(",");
            }
            sb.append(qrSegment.toString());
            separate = true;
        }
        return sb.toString();
    }
}
