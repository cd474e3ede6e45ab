/*
 * Common type of every node usable as a pair or array value.
 */
package BradeVel;

public class NodeValue extends Node
{
}
