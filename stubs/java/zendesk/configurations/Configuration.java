// Stand-in for the Zendesk screen configuration type (see zendesk.core.Zendesk): what a support
// screen was configured with, as text for the stand-in screens.
package zendesk.configurations;

public interface Configuration {
    /** Lines describing this configuration, shown by the stand-in support screens. */
    String describe();
}
