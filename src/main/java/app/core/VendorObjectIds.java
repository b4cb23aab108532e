/*
 * Builds a fixed set of object identifiers as the interface's fields initialise, in declaration
 * order: initNetscapeOids first, then initVendorOids, which branches under the identifier the
 * first call returned, then registerOids. Only two of the built identifiers are kept in fields.
 * The rest are created and their results dropped.
 */
package app.core;

/**
 * Interface fields initialise in declaration order. netscapeOids is assigned before initVendorOids
 * calls branch on it, so moving these declarations apart or reordering them breaks that call.
 */
public interface VendorObjectIds {
    ObjectIdentifier netscapeOids = initNetscapeOids();
    ObjectIdentifier vendorOids = initVendorOids();
    /**
     * Always true. It exists only so registerOids runs when the interface is initialised.
     */
    boolean registered = registerOids();

    /**
     * Runs third, after both identifier fields are set, because registered is declared last. It
     * builds further roots and, under the last of them, twenty-eight sub-arcs in seven groups of
     * four.
     */
    private static boolean registerOids() {
        new ObjectIdentifier("1.3.6.1.4.1.11591.4.11");
        new ObjectIdentifier("1.3.6.1.4.1.18227.2.1");
        new ObjectIdentifier("2.16.840.1.114027.80.4.1");
        new ObjectIdentifier("2.16.840.1.113894.746875.1.1");
        ObjectIdentifier tmp = new ObjectIdentifier("2.16.840.1.114027.80.8.1");
        // Each call adds four sub-arcs under tmp, in the order given.
        Helpers.addAllTo(tmp, "21", "22", "23", "24");
        Helpers.addAllTo(tmp, "26", "27", "34", "35");
        Helpers.addAllTo(tmp, "28", "29", "30", "31");
        Helpers.addAllTo(tmp, "32", "33", "40", "41");
        Helpers.addAllTo(tmp, "42", "43", "44", "45");
        Helpers.addAllTo(tmp, "46", "47", "48", "49");
        Helpers.addAllTo(tmp, "50", "51", "52", "53");
        return true;
    }

    private static ObjectIdentifier initNetscapeOids() {
        ObjectIdentifier tmp = new ObjectIdentifier("2.16.840.1.113730.1");
        tmp.branch("1");
        tmp.branch("2");
        tmp.branch("3");
        tmp.branch("4");
        tmp.branch("7");
        tmp.branch("8");
        tmp.branch("12");
        tmp.branch("13");
        ObjectIdentifier tmp2 = new ObjectIdentifier("2.16.840.1.113733.1");
        tmp2.branch("6.3");
        tmp2.branch("6.9");
        tmp2.branch("6.11");
        tmp2.branch("6.13");
        tmp2.branch("6.15");
        tmp2.branch("8.1");
        new ObjectIdentifier("2.16.840.1.113719").branch("1.9.4.1");
        // netscapeOids holds the identifier returned here, not tmp or tmp2, so the branches added
        // in initVendorOids go under it.
        return new ObjectIdentifier("1.2.840.113533.7");
    }

    private static ObjectIdentifier initVendorOids() {
        netscapeOids.branch("65.0");
        netscapeOids.branch("66.10");
        new ObjectIdentifier("1.3.6.1.5.5.8.1.2");
        new ObjectIdentifier("1.3.6.1.4.1.188.7.1.1.2");
        // tmp is already the "1" child of the root, so the four branches below land one level
        // below that child.
        ObjectIdentifier tmp = new ObjectIdentifier("1.3.6.1.4.1.3029").branch("1");
        tmp.branch("1.1");
        tmp.branch("1.2");
        tmp.branch("1.3");
        tmp.branch("1.4");
        ObjectIdentifier tmp2 = new ObjectIdentifier("1.3.6.1.4.1.1722.12.2");
        tmp2.branch("1.5");
        tmp2.branch("1.8");
        Helpers.addAllTo(tmp2, "1.12", "1.16", "2.4", "2.5");
        tmp2.branch("2.7");
        tmp2.branch("2.8");
        // vendorOids holds the node two levels under tmp2, reached by branching "3" and then "8".
        return tmp2.branch("3").branch("8");
    }
}
