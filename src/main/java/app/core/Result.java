package app.core;

public final class Result {

    public final StatusLevel state;
    public final String value;

    public Result() {
        this(StatusLevel.TODO, null);
    }

    public Result(StatusLevel state, String value) {
        this.state = state;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Result)) {
            return false;
        }
        Result result = (Result) other;
        if (this.state != result.state) {
            return false;
        }
        return PhoneChecks.objectsEqual(this.value, result.value);
    }

    @Override
    public final int hashCode() {
        int hash = (this.state.hashCode() * 31) + 0;
        String str = this.value;
        // A null value adds 0 to the hash. state must be non-null because its hashCode is called
        // directly.
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Result(state=" + this.state + ", value=" + this.value + ")";
    }
}
