package app.kai.colornote.PaperStyle;

//各纸张(paper 0-10)的样式常量
public class PaperConstant {

    //文字颜色
    public static String[] txtColor = {"#222222", "#333333", "#444444", "#555555", "#666666", "#5d4037",
            "#3e2723", "#1a237e", "#004d40", "#b71c1c", "#4a148c", "#263238", "#33691e",
            "#f44336", "#e91e63", "#9c27b0", "#3f51b5", "#2196f3", "#009688", "#4caf50", "#ff9800"};

    //分享图片时页面额外高度(px)，paper 6-10为带装饰的纸张
    public static int[] padding = {0, 0, 0, 0, 0, 0, 60, 80, 60, 100, 40};

    //带装饰纸张的水印位置偏移(px)
    public static int[] logoPadding = {0, 0, 0, 0, 0, 0, 40, 60, 40, 80, 30};
}
