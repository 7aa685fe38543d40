/*
 * Declares AccessToken, a package-private interface that has no members.
 */
package app.cache;

interface AccessToken
{

}
