package app.core;

/**
 * Root of the CollectionCopy chain (CollectionCopy, BaseRecord, BaseEntry). It adds no members;
 * it extends BaseTest so that static helpers of Iterables are reachable through the whole chain.
 */
public abstract class AbstractEntry extends BaseTest {
}
