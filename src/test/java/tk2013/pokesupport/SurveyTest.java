/*
 * Checks Survey.input on data loaded through Download: a dual-typed monster's weakness groups, the
 * evolution line after the page marker, and an empty answer for an unknown name.
 */
package tk2013.pokesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void multipliersOfDualTypesAreProductsAndPageTwoHoldsEvolutions() throws Exception {
        MainActivity activity = Download.run().get();
        String bloomle = new Survey().input("Bloomle", activity, false);
        // Rock/Ground: Water and Grass 1.6 x 1.6; Electric 1 x 0.390625 (immune) and Poison
        // 0.625 x 0.625 both about 0.39; Fire 0.625 x 1.
        assertEquals("Pebblet<item>/Rock/Ground<item>/Water/Grass<item>/Ice/Fighting/Ground/Steel"
                        + "<item>/Normal/Fire/Flying/Rock<item>/Electric/Poison<item>/<-page->Pebblet<item>",
                new Survey().input("5", activity, true));
        // After "<-page->", the second page repeats the name and lists the evolution line joined
        // by arrows.
        assertEquals("Bloomle<item>/Grass/Poison<item>/<item>/Fire/Ice/Flying/Psychic<item>/Water/Electric/Fighting/Fairy"
                + "<item>/Grass<item>/<-page->Bloomle<item>Sproutle → Bloomle → Floralord", bloomle);
        // assertSame requires input to return the "" literal itself, not an equal new string.
        assertSame("", new Survey().input("nobody", activity, false));
    }
}
