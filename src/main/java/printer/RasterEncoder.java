/*
 * Builds printer commands from a bitmap in two calls that must come in order. rasterize makes
 * dithered 1-bit rows and stores height and widthBytes; encodeRaster then splits those rows into
 * content runs and blank gaps. Runs go out as GS v 0 blocks cropped to byte columns left to right,
 * and gaps over 24 rows become ESC J paper feeds. encodeRaster widens left and right, and
 * buildRasterBlocks consumes them and resets them to 0.
 */
package printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

public final class RasterEncoder {
    /**
     * These are inclusive byte-column bounds used to crop the next raster block.
     */
    public int left = 0;
    public int right = 0;
    public int height = 0;
    public int widthBytes = 0;

    /*
     * ESC J n: 按空行数走纸，每条命令最多走 240 点
     */
    public static byte[] buildFeedCommands(ArrayList pendingBuffer) {
        try {
            ArrayList dataList = new ArrayList();

            // Only the list size matters: 500 blank rows give ESC J 240, ESC J 240 and ESC J 20.
            for (int segmentStart = 0, totalSize = pendingBuffer.size(); segmentStart < totalSize; segmentStart += 240) {
                int length = totalSize - segmentStart;

                byte[] command = {27, 74, 0};

                if (length > 240) {
                    command[2] = (byte) 240;
                } else {
                    command[2] = (byte) length;
                }
                dataList.add(command);
            }

            return RasterEncoder.concatBytes(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static byte[] concatBytes(ArrayList dataList) {
        int totalLength = 0;
        // Lengths are summed first so the output is allocated once, then each byte[] is copied in
        // list order; an empty list gives an empty array.
        for (byte[] part : (ArrayList<byte[]>) dataList) {
            totalLength += part.length;
        }

        byte[] dataArray = new byte[totalLength];
        int offset = 0;

        for (byte[] part : (ArrayList<byte[]>) dataList) {
            System.arraycopy(part, 0, dataArray, offset, part.length);
            offset += part.length;
        }

        return dataArray;
    }

    public final byte[] rasterize(Bitmap source) {
        int width = source.getWidth();
        int i_height = source.getHeight();

        try {
            // 每行所需字节数，1 个字节横向打印 8 个点
            int bytesPerRow = width + 7 >> 3;

            this.height = i_height;
            this.widthBytes = bytesPerRow;

            // 缓存图片像素数据的数组
            int length = width * i_height;
            // 最终返回的数据
            byte[] out = new byte[bytesPerRow * i_height];

            int[] pixels = new int[length];

            //得到图片的像素数组
            source.getPixels(pixels, 0, width, 0, 0, width, i_height);
            int pos = 0;
            for (int i = 0; i < length; i++) {
                //得到像素的RGB值
                int color = pixels[i];
                int redColorValue = Color.red(color);
                // Weighted luminance whose weights sum to 1. The byte cast followed by & 0xFF
                // truncates it to 0 to 255, so pure red (255, 0, 0) gives 76.
                double redPart = redColorValue * 0.29891D;
                int greenColorValue = Color.green(color);
                double greenPart = greenColorValue * 0.58661D;
                int blueColorValue = Color.blue(color);
                double bluePart = blueColorValue * 0.11448D;
                double mean = redPart + greenPart + bluePart;
                int th_mean = (byte) mean & 0xFF;
                pixels[pos++] = th_mean;
            }

            // 使用 Floyd-Steinberg 抖动算法处理图片像素
            pos = 0;

            // 从左到右，从上到下的顺序循环每个点,对图片像素数据进行处理(点阵化处理)
            for (int row = 0; row < i_height; ++row) {
                for (int col = 0; col < width; ++col) {
                    int value = pixels[pos];
                    // Values above 128 become 255 and the rest 0. The error goes 7/16 right, 3/16
                    // down-left (only when col > 1), 5/16 down and 1/16 down-right, each share
                    // truncated: value 100 gives 0 and adds 43, 18, 31 and 6.
                    int threshold = value > 128 ? 255 : 0;
                    double err = value - threshold;
                    pixels[pos] = threshold;
                    int k;
                    if (col < width - 1) {
                        k = pixels[pos + 1];
                        pixels[pos + 1] = k + (int) (err * 0.4375D);
                    }
                    if (row < i_height - 1) {
                        if (col > 1) {
                            k = pixels[pos + width - 1];
                            pixels[pos + width - 1] = k + (int) (err * 0.1875D);
                        }
                        k = pixels[pos + width];
                        pixels[pos + width] = k + (int) (err * 0.3125D);
                        if (col < width - 1) {
                            k = pixels[pos + width + 1];
                            pixels[pos + width + 1] = k + (int) (err * 0.0625D);
                        }
                    }
                    ++pos;
                }
            }

            // 将处理后得到的图片像素(点阵)数据转为符合打印机格式的 data
            for (int row = 0; row < i_height; ++row) {
                // 从左到右的顺序每8个像素合并成1个字节
                pos = row * width;

                int outIndex = row * bytesPerRow;
                int k = 0;

                int position;
                for (position = 0; k < width; ++k) {
                    // Dots at or below 128 (black) set bits most significant first. A byte is
                    // written every 8 dots and at the row end, so width 10 leaves the second byte
                    // with only bits 7 and 6 in use.
                    if (pixels[pos++] <= 128) {
                        position |= 128 >> (byte) (k % 8);
                    }

                    if (k % 8 == 7 || k == width - 1) {
                        out[outIndex++] = (byte) position;
                        position = 0;
                    }
                }
            }

            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final byte[] buildRasterBlocks(ArrayList dataList) {
        try {
            int m = 2300;
            // lw = right - left + 1, with at most 2300 rows per block. 5000 rows give b = 3 blocks
            // of 2300, 2300 and 400, filling 5000 × lw data bytes plus 8 header bytes per block;
            // an empty list gives an empty array.
            int lw = this.right - this.left + 1;
            int dc = dataList.size();
            int b = (dc % m > 0) ? (dc / m + 1) : (dc / m);
            byte[] out = new byte[dc * lw + b * 8];

            int pi = 0;
            int j;
            for (int i = 0; i < dc; i = j) {
                j = i + m;
                int lh = ((j < dc) ? m : (dc - i));
                // Every earlier block is full at m rows, so each spans 8 + m × lw bytes, and p is
                // where block pi's data starts.
                int p = 8 + pi * (8 + m * lw);
                out[p - 8] = 29;
                out[p - 7] = 118;
                out[p - 6] = 48;
                out[p - 5] = 0;
                out[p - 4] = (byte) (lw % 256);
                out[p - 3] = (byte) (lw / 256);
                out[p - 2] = (byte) (lh % 256);
                out[p - 1] = (byte) (lh / 256);
                for (int row = 0; row < lh; row++) {
                    Object buf = dataList.get(i + row);
                    System.arraycopy(buf, this.left, out, p + row * lw, lw);
                }
                pi++;
            }

            // 重置左右边界，供下一次使用
            this.left = 0;
            this.right = 0;

            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final byte[] encodeRaster(byte[] data) {
        try {
            ArrayList out = new ArrayList();
            ArrayList pendingBuffer = new ArrayList();
            ArrayList emptyBuffer = new ArrayList();

            // data must be rasterize's output for the same bitmap, since height and widthBytes
            // come from that call.
            for (int y = 0; y < this.height; y++) {
                byte[] lineData = new byte[this.widthBytes];
                int i = y * lineData.length;
                boolean isFullEmpty = true;
                int left = 0;
                int right = 0;
                for (int x = 0; x < this.widthBytes; x++) {
                    byte byteValue = data[i + x];
                    if (byteValue != 0) {
                        if (x == 0) {
                            left = 0;
                        } else if (left > right) {
                            left = right;
                        }
                        // right ends as the index of the row's last nonzero byte.
                        right = x;
                        isFullEmpty = false;
                    }
                    lineData[x] = byteValue;
                }


                if (isFullEmpty) {
                    emptyBuffer.add(lineData);
                } else {
                    if (this.left == 0 || this.left >= left) {
                        this.left = left;
                    }
                    // The shared bounds are widened with this row before any flush below, so a
                    // block flushed here is also cropped to cover this row. After that flush they
                    // restart from this row's bounds.
                    if (this.right < right) {
                        this.right = right;
                    }

                    // 空行是否超过 24 行
                    int eh = emptyBuffer.size();
                    if (eh > 0) {
                        // Gaps of up to 24 blank rows stay in the raster as zero rows. Longer ones
                        // are flushed after the pending rows as feeds, so a 30-row gap becomes ESC
                        // J 30.
                        if (eh > 24) { // 如果有超过24行的空白图像，直接走纸代替空行
                            if (pendingBuffer.size() > 0) {
                                byte[] rasterBlocks = this.buildRasterBlocks(pendingBuffer);
                                out.add(rasterBlocks);
                                this.left = left;
                                this.right = right;
                            }
                            out.add(RasterEncoder.buildFeedCommands(emptyBuffer));
                            pendingBuffer = new ArrayList();
                        } else {
                            pendingBuffer.addAll(emptyBuffer);
                        }
                        emptyBuffer = new ArrayList();
                    }
                    // 图片数据总是比空行数据添加的晚
                    pendingBuffer.add(lineData);
                }
            }

            // 最后剩下的空行
            int eh = emptyBuffer.size();
            // Trailing blanks follow the same rule, and with 24 or fewer they are appended and
            // flushed with the last run. A height of 0 flushes an empty list and returns an empty
            // array.
            if (eh > 0) {
                if (eh > 24) {
                    if (pendingBuffer.size() > 0) {
                        byte[] rasterBlocks = this.buildRasterBlocks(pendingBuffer);
                        out.add(rasterBlocks);
                    }
                    out.add(RasterEncoder.buildFeedCommands(emptyBuffer));
                } else {
                    pendingBuffer.addAll(emptyBuffer);
                    byte[] rasterBlocks = this.buildRasterBlocks(pendingBuffer);
                    out.add(rasterBlocks);
                }
            } else {
                byte[] rasterBlocks = this.buildRasterBlocks(pendingBuffer);
                out.add(rasterBlocks);
            }

            return RasterEncoder.concatBytes(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
