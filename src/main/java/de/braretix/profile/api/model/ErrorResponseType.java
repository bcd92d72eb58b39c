package de.braretix.profile.api.model;

/**
 * Kind of an {@link ErrorResponse}, so clients can tell a wrong password from any other error.
 */
public enum ErrorResponseType {
   /**
    * Jackson writes the constant name by default, so renaming a constant changes the API.
    */
   GENERAL,
   WRONG_PASSWORD
}
