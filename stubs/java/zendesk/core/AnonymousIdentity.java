// Stand-in for the Zendesk anonymous identity (see Zendesk.java): a user with no name or email.
package zendesk.core;

public class AnonymousIdentity {
}
