package mc.bluewave.cmap.tools.ACRA;

public class ACRA_Reporter {
}
