package com.garmevex.roby.tools.iabhelpers;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException
        extends Exception {
    /**
     * Set once in the constructor. A null result fails there, because its message is read first.
     */
    IabResult mResult;
    
    public IabException(final IabResult r) {
        this(r, null);
    }
    
    public IabException(final int response, final String message) {
        this(new IabResult(response, message));
    }
    
    public IabException(final IabResult r, final Exception cause) {
        // The exception message is taken from the result, so getMessage() matches the IAB result
        // text.
        super(r.getMessage(),
              cause);
        mResult = r;
    }
    
    public IabException(final int response,
                        final String message,
                        final Exception cause) {
        this(new IabResult(response,
                           message),
             cause);
    }
    
    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
