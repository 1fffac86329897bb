package zaltavan.cotuong.chess.online.xiangqi;
public class AndroidLauncher extends zz.ThrowawayTest.GameActivity {
    static { System.loadLibrary("native-lib"); }
    public native byte[] checksum(String path, int size, android.content.res.AssetManager assets);
}
