/*
 * An empty class with no fields or methods of its own.
 */
package melnevex.lib.v3.skilllane;

public class BaseSkillLaneActivity {

}
