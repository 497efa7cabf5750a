/*
 * Declares a class with no members or behaviour.
 */
package app.model

class ApiPayload
