/*
 * Turns an Android bitmap into printer raster commands. The image is desaturated onto white and
 * binarized, either by a mean threshold or by error-diffusion dithering. It is then cropped to at
 * most 1016 dots wide, packed at one bit per dot with 1 for black, and cut into 24-row bands that
 * each start with a GS v 0 header. encodeImage and encodeImageAligned share this path, and the
 * aligned one also puts an ESC $ start position before each band. Both store their mode argument
 * in ditherMode, which picks the binarization and, for aligned output, the alignment.
 */
package printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;

public final class BitmapEncoder {
    /*
     * 图片处理模式
     * 2: Floyd-Steinberg 抖动算法, 其他: 像素平均值阈值算法
     * 在 encodeImageAligned 中同时决定对齐方式: 2 - 居中, 3 - 右对齐, 其他 - 左对齐
     */
    public int ditherMode = 1;

    /**
     * The canvas is filled with white before drawing, so transparent source pixels come out white
     * rather than black. The zero-saturation matrix gives red, green and blue the same value,
     * which is why later steps read only the red channel.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        // 创建空白位图
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0F);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0.0F, 0.0F, paint);
        return bmpGrayscale;
    }

    /// 对图像二值化处理
    public static Bitmap thresholdBitmap(Bitmap mBitmap) {
        // The cutoff is the mean red value over all pixels, so it follows the image's overall
        // brightness: reds 10, 60 and 200 have mean 90 and give black, black, white. A pixel equal
        // to the mean turns white, so a uniform image becomes all white.
        int width = mBitmap.getWidth(); // 获取位图的宽
        int height = mBitmap.getHeight(); //获取位图的高
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double totalGray = 0.0;

        int x, y, grey, alpha, red, green, blue, index, threshold;
        for (y = 0; y < height; ++y) {
            for (x = 0; x < width; ++x) {
                index = y * width + x;
                // 图片 RGB 值
                grey = pixels[index];
                // The mask and shift take the red byte (bits 16 to 23), which after desaturation
                // stands for the gray level.
                red = ((grey & 16711680) >> 16);

                totalGray += red;
            }
        }

        totalGray /= (width * height);
        // The cast truncates the mean, e.g. 90.7 gives threshold 90.
        threshold = (int) totalGray; // 求出黑白分界线

        for (y = 0; y < height; ++y) {
            for (x = 0; x < width; ++x) {
                index = y * width + x;
                grey = pixels[index];
                alpha = 255;
                red = ((grey & 16711680) >> 16);
                if (red >= threshold) { //如果此处灰度大于等于黑白分界线，则为白色
                    red = green = blue = 255;
                } else {
                    blue = 0; //否则为黑色
                    green = 0;
                    red = 0;
                }

                //生成新的图片显示最终效果
                pixels[index] = alpha << 24 | red << 16 | green << 8 | blue;
            }
        }

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return resultBitmap;
    }

    //图片抖动处理（误差扩散）
    public static Bitmap ditherBitmap(Bitmap mBitmap) {
        // Error diffusion with a fixed cutoff of 128 works on a separate gray array; its entries
        // may drift outside 0 to 255 because they are only compared, never written as colors.
        int width = mBitmap.getWidth(); // 获取位图的宽
        int height = mBitmap.getHeight(); //获取位图的高
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[width * height]; //通过位图的大小创建像素点数组
        int x, y, i, grey, red, index;
        for (y = 0; y < height; ++y) { //从每个像素点中求色值
            for (x = 0; x < width; ++x) {
                i = y * width + x;
                grey = pixels[i];
                red = ((grey & 0x00FF0000) >> 16);
                gray[i] = red;
            }
        }

        int e;
        for (y = 0; y < height; ++y) {
            for (x = 0; x < width; ++x) {
                index = y * width + x;
                grey = gray[index];
                // Example: gray 100 turns black with e = 100, adding 37, 37 and 25 to the
                // neighbours; gray 200 turns white with e = -55, adding -20, -20 and -13, since
                // Java division truncates toward zero.
                if (grey >= 128) { //判断是否大于等于128，是则对其赋值成白色，否则赋值为黑色
                    pixels[index] = 0xFFFFFFFF;
                    e = grey - 255;
                } else {
                    pixels[index] = 0xFF000000;
                    e = grey - 0;
                }

                //把本像素的偏差按 3/8、3/8、1/4 的比例，分别加到右侧、下方和右下方的像素点。
                if (x < width - 1 && y < height - 1) {
                    gray[index + 1] += (e * 3 / 8);
                    gray[(y + 1) * width + x] += (e * 3 / 8);
                    gray[(y + 1) * width + x + 1] += (e / 4);
                } else if (x == width - 1 && y < height - 1) { //右侧边界单独处理
                    gray[(y + 1) * width + x] += (e * 3 / 8);
                } else if (x < width - 1 && y == height - 1) { //底部边界单独处理
                    gray[index + 1] += (e / 4);
                }
            }
        }

        // 调整后的结果放到黑白位图中。
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return resultBitmap;
    }

    // 打包字节，把白色处理成0，黑色处理成1以减小位图的大小
    public static byte[] packBits(int[] pix, int w, int h) {
        // Rows are padded to whole bytes: w = 10 gives 2 bytes per row with bits most significant
        // first. A bit is set for each pixel with nonzero red (white) and for the 6 padding bits.
        // Every byte is then inverted, so black dots end as 1 and white dots and padding as 0.
        int bytesPerRow = (w + 7) / 8;
        int total = bytesPerRow * h;
        byte[] out = new byte[total];
        int k = 0;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < bytesPerRow * 8; ++x) {
                if (x < w) {
                    if (((pix[y * w + x] & 16711680) >> 16) > 0) {
                        // This parses as 1 << (7 - x % 8), so x = 0 sets bit 7 and x = 7 sets bit
                        // 0.
                        out[x / 8 + y * bytesPerRow] |= 1 << 7 - x % 8;
                    }
                } else if (x >= w) {
                    out[x / 8 + y * bytesPerRow] |= 1 << 7 - x % 8;
                }
            }
        }

        while (k < total) { // 黑白颠倒
            out[k] = (byte) (out[k] ^ 255);
            ++k;
        }

        return out;
    }

    /*
     * GS v 0 m xL xH yL yH d1...dk
     * 按每段 lineStride 行输出光栅位图
     */
    public final byte[] encodeImage(int mode, Bitmap mBitmap) {
        ditherMode = mode;
        // Bands are 24 rows tall. A wider image is cropped to columns 0 to 1015, which caps a row
        // at 127 bytes, so widthHigh is always 0.
        int lineStride = 24;
        int maxLineWidth = 1016;

        // 灰度化处理
        Bitmap gray = toGrayscale(mBitmap);

        // 图片处理
        switch (ditherMode) {
            case 2:
                gray = ditherBitmap(gray);
                break;
            default:
                gray = thresholdBitmap(gray);
                break;
        }

        // 限制宽度
        int lineWidth = gray.getWidth();
        int height = gray.getHeight();
        if (lineWidth > maxLineWidth) {
            gray = Bitmap.createBitmap(gray, 0, 0, maxLineWidth, height);
            lineWidth = maxLineWidth;
        }

        // 获取图片的像素值，并压缩成二进制字节数组
        int[] pixels = new int[lineWidth * height];
        gray.getPixels(pixels, 0, lineWidth, 0, 0, lineWidth, height);
        byte[] rasterData = packBits(pixels, lineWidth, height);

        // 每行字节数，拆分为低位和高位
        int numberOfPoints = 256;
        // xL and xH carry the row length in bytes, not dots: 300 dots give 38 bytes, so xL = 38
        // and xH = 0.
        int bytesWidth = (lineWidth + 7) / 8;
        byte widthHigh = (byte) (bytesWidth / numberOfPoints);// 高位
        byte widthLow = (byte) (bytesWidth % numberOfPoints);// 低位

        // 拼装打印数据，并循环加入原始数据
        int numberOfLines = (height + lineStride - 1) / lineStride; // 最后一段有可能不满 lineStride 行

        // 返回最终的数组
        ArrayList data = new ArrayList();

        // 块数据模式
        byte[] header = new byte[]{(byte) '\u001d', (byte) 'v', (byte) '0', (byte) 0, (byte) widthLow, (byte) widthHigh, (byte) lineStride, (byte) 0};

        // 分段
        for (int i = 0; i < numberOfLines; ++i) {
            // 分段发送图片数据
            byte[] line;
            // The band count rounds up: height 50 gives 3 bands of 24, 24 and 2 rows. Each band
            // copies bytesWidth times its row count, starting at byte i × 24 × bytesWidth.
            if (i < numberOfLines - 1) {
                line = new byte[bytesWidth * lineStride];
                System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
            } else {
                // 最后一段
                if (height % lineStride == 0) { // 如果还有整条数据需要处理，则原样处理，（按 lineStride 处理即可）
                    header[6] = (byte) lineStride;

                    line = new byte[bytesWidth * lineStride];
                    System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
                } else { // 如果有不足 lineStride 行需要处理
                    // The shared header's yL is rewritten only for the last band. Earlier bands
                    // keep 24 because their header bytes were already boxed into data.
                    header[6] = (byte) (height % lineStride);

                    line = new byte[bytesWidth * (height % lineStride)];
                    System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
                }
            }

            for (int j = 0; j < header.length; ++j) {
                data.add(header[j]);
            }

            for (int j = 0; j < line.length; ++j) {
                byte obj = line[j];
                data.add(obj);
            }
        }


        // 转换为字节数组
        byte[] result = new byte[data.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Byte) data.get(i));
        }

        return result;
    }


    /*
     * ESC $ nL nH + GS v 0 m xL xH yL yH d1...dk
     * 按模式决定的对齐方式设置横向起始位置后输出光栅位图
     */
    public final byte[] encodeImageAligned(int mode, Bitmap mBitmap) {
        ditherMode = mode;
        int lineStride = 24;
        int maxLineWidth = 1016;

        // 灰度化处理
        Bitmap gray = toGrayscale(mBitmap);

        // 图片处理
        switch (ditherMode) {
            case 2:
                gray = ditherBitmap(gray);
                break;
            default:
                gray = thresholdBitmap(gray);
                break;
        }

        // 限制宽度
        int lineWidth = gray.getWidth();
        int height = gray.getHeight();
        if (lineWidth > maxLineWidth) {
            gray = Bitmap.createBitmap(gray, 0, 0, maxLineWidth, height);
            lineWidth = maxLineWidth;
        }

        // 获取图片的像素值，并压缩成二进制字节数组
        int[] pixels = new int[lineWidth * height];
        gray.getPixels(pixels, 0, lineWidth, 0, 0, lineWidth, height);
        byte[] rasterData = packBits(pixels, lineWidth, height);

        // 每行字节数，拆分为低位和高位
        int numberOfPoints = 256;
        int bytesWidth = (lineWidth + 7) / 8;

        byte widthHigh = (byte) (bytesWidth / numberOfPoints);// 高位
        byte widthLow = (byte) (bytesWidth % numberOfPoints);// 低位


        int prefixLow = 0;
        int prefixHigh = 0;

        // 对齐方式由模式决定，按 576 点的打印宽度计算起始位置
        switch (ditherMode) {
            // Positions assume a 576-dot print width. A 200-dot image centred starts at (576 -
            // 200) / 2 = 188, so nL = 188 and nH = 0; right-aligned it starts at 376, so nL = 120
            // and nH = 1. Mode 2 both dithers and centres, mode 3 thresholds and right-aligns, and
            // other modes keep position 0.
            case 2: // 居中
                prefixLow = ((576 - lineWidth) / 2) % 256;
                prefixHigh = ((576 - lineWidth) / 2) / 256;
                break;
            case 3: // 右对齐
                prefixLow = (576 - lineWidth) % 256;
                prefixHigh = (576 - lineWidth) / 256;
                break;
        }

        // ESC $ nL nH sets the absolute horizontal print position and is repeated before every
        // band.
        byte[] prefix = {27, 36, (byte) prefixLow, (byte) prefixHigh};

        // 返回最终的数组
        ArrayList<Byte> data = new ArrayList<>();

        // 块数据模式
        byte[] header = new byte[]{(byte) '\u001d', (byte) 'v', (byte) '0', (byte) 0, (byte) widthLow, (byte) widthHigh, (byte) lineStride, (byte) 0};

        int numberOfLines = (height + lineStride - 1) / lineStride; // 最后一段有可能不满 lineStride 行
        for (int i = 0; i < numberOfLines; ++i) {
            // 分段发送图片数据
            byte[] line;
            if (i < numberOfLines - 1) {
                // 完整的 lineStride 行数据
                line = new byte[bytesWidth * lineStride];
                System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
            } else {
                // 最后一段
                if (height % lineStride == 0) { // 如果还有整条数据需要处理，则原样处理，（按 lineStride 处理即可）
                    header[6] = (byte) lineStride;

                    line = new byte[bytesWidth * lineStride];
                    System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
                } else { // 如果有不足 lineStride 行需要处理
                    header[6] = (byte) (height % lineStride);

                    line = new byte[bytesWidth * (height % lineStride)];
                    System.arraycopy(rasterData, i * lineStride * bytesWidth, line, 0, line.length);
                }
            }

            // 宽度不小于 576 点时不发送起始位置
            if (lineWidth < 576) {
                // The prefix is left out when lineWidth is at least 576, where 576 - lineWidth
                // would be zero or negative.
                for (int j = 0; j < prefix.length; ++j) {
                    data.add(prefix[j]);
                }
            }

            for (int j = 0; j < header.length; ++j) {
                data.add(header[j]);
            }

            for (int j = 0; j < line.length; ++j) {
                byte obj = line[j];
                data.add(obj);
            }
        }


        // 转换为字节数组
        byte[] result = new byte[data.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Byte) data.get(i));
        }

        return result;
    }
}
