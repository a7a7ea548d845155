import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAtLevelZero() throws Exception {
        Phone p = Phone.start();
        System.out.println("state " + p.i("state") + " fill " + p.i("fillLevel"));
        p.load();
        System.out.println("state " + p.i("state") + " level " + p.i("levelIndex2") + " lives " + p.i("bonusCount"));
        Phone q = p.restart();
        System.out.println("state " + q.i("state") + " fill " + q.i("fillLevel") + " dirty " + q.get("dirty"));
    }
}
