package app.actions;

/**
 * private constructor
*/
interface ConstructorMarker
{
}
