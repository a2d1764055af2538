package app.player;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LmsRecordsTest {

    @Test
    public void playRangesGrowOnlyOutsideCoveredTime() {
        PlayRangeTracker t = new PlayRangeTracker();
        t.resetRanges();
        for (long pos : new long[] {1000, 2000, 3000, 20000, 21000, 22000, 2000, 3000, 4000, 5000})
            t.recordPosition(pos);
        // 1000-3000 and 20000-22000 played; back in 2000-3000 nothing grows; 4000-5000 is new
        assertEquals(2000 + 2000 + 1000, t.getTotalPlayTime());
        assertEquals(3, t.getRangesAsMaps().size());
    }

    @Test
    public void seekBlocksMergeAndRestore() {
        SeekBlockManager m = new SeekBlockManager();
        m.initSeekBlock(0, 600000);
        m.extendCurrentBlock(100);
        m.endSeekBlock(100);
        m.selectBlockForSeek(100, 300);
        m.extendCurrentBlock(400);
        m.endSeekBlock(400);
        m.selectBlockForSeek(400, 50);
        m.extendCurrentBlock(200);
        assertEquals("ST=0:200,300:400", m.serializeBlocks());

        SeekBlockManager restored = new SeekBlockManager();
        restored.restoreSeekState(350, 600000, "ST=0:200,300:400");
        restored.extendCurrentBlock(500);
        assertEquals("ST=0:200,300:500", restored.serializeBlocks());
    }

    @Test
    public void watermarkFromArguments() {
        WatermarkConfig wm = new WatermarkConfig();
        wm.parseArgs("userid=u&wm_text=hello&wm_color=12&wm_size=18&wm_padding=3,7&wm_pos=4".split("&"));
        assertTrue(wm.isWatermarkEnabled());
        assertEquals("hello", wm.getText());
        assertEquals("#FFFFFF", wm.getColor());
        assertEquals(18, wm.getTextSize());
        assertEquals(7, wm.getPaddingY());
        assertEquals(4, wm.getPosition());
    }
}
