package jp.co.evrerio.sleep.util.jsonbean;

/**
 * The user object that Sign in with Apple returns on first sign-in: {"name":{"firstName","lastName"}}.
 */
public class AppleName {

    private Name name;

    public Name getName() {
        return name;
    }

    public static class Name {
        private String firstName;
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
}
