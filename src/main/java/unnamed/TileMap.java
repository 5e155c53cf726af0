/*
 * Loads a map and its companion files from the application resources and prepares per-row tile
 * storage. load reads a .dat file holding two file names and the first grid. When those names are
 * present, it reads a second grid file and a third file that names a sheet image, which it loads.
 * allocateTiles then sizes its arrays from the grids. Each grid is stored as a row count, then for
 * every row a column count and that many values.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {
	public short[][] layer0;
	public short[][] layer1;
	public short[][] layer2;

	private Image[][] tileImages;

	private String layer1Name;
	private String layer2Name;
	private String sheetName;
	public Image sheet;

	public int offsetX = 0;
	public int offsetY = 0;
	public int originX;
	public int originY;
	private int maxX;
	private int maxY;
	public boolean tiled = true;
	private short[][] tileIndexes;

	public TileMap(String basePath, String mapFileBase, boolean flip) {
		load(basePath, mapFileBase);
		allocateTiles();
	}

	/**
	 * When tiled is set, each row gets one image slot and one index slot per three values of
	 * layer0, so a 9-value row gets 3. Otherwise it computes the bounding box of the entries in
	 * one row of layer1: the top-left corner goes to originX/originY and the far corner to
	 * maxX/maxY.
	 */
	private void allocateTiles() {
		if (tiled) {
			tileImages = new Image[layer0.length][];
			tileIndexes = new short[layer0.length][];
			for (int row = 0; row < tileImages.length; row++) {
				tileImages[row] = new Image[layer0[row].length / 3];
				tileIndexes[row] = new short[layer0[row].length / 3];
			}
		} else {
			short[][] map = layer0;
			short[][] attr = layer1;
			short[][] tiles = layer2;
			short[][] refs = layer1;
			int layer = 0;
			short row;
			int[] size = new int[] { 0, 0 };
			int columns = 0;

			if (tiled) {
				row = map[layer][2];
				columns = refs[row].length / 7;
			} else {
				row = 0;
				columns = tiles.length;
			}

			int[] leftEdges = new int[columns];
			int[] topEdges = new int[columns];
			int[] rightEdges = new int[columns];
			int[] bottomEdges = new int[columns];

			// Each entry holds a 2x2 transform, a position and a tile reference (7 values)
			for (int col = 0; col < columns; col++) {
				int idx = col * 7;
				short r00 = attr[row][idx];
				short r01 = attr[row][idx + 1];
				short r10 = attr[row][idx + 2];
				short r11 = attr[row][idx + 3];
				short rx = attr[row][idx + 4];
				short ry = attr[row][idx + 5];
				// Width and height come from the layer2 row named by the entry's seventh value;
				// that row stores height first, then width.
				short pw = tiles[attr[row][idx + 6]][1];
				short ph = tiles[attr[row][idx + 6]][0];

				// The 2x2 values decide which corner of the tile rx, ry stands for. The identity
				// keeps it as the top-left, a negative x scale shifts left by the width, and a
				// negative y scale shifts up by the height. The quarter-turn cases use the swapped
				// extents.
				if (r00 == 1 && r01 == 0 && r10 == 0 && r11 == 1) {
					leftEdges[col] = rx;
					topEdges[col] = ry;
				} else if (r00 == -1 && r01 == 0 && r10 == 0 && r11 == 1) {
					leftEdges[col] = rx - pw;
					topEdges[col] = ry;
				} else if (r00 == 1 && r01 == 0 && r10 == 0 && r11 == -1) {
					leftEdges[col] = rx;
					topEdges[col] = ry - ph;
				} else if (r00 == -1 && r01 == 0 && r10 == 0 && r11 == -1) {
					leftEdges[col] = rx - pw;
					topEdges[col] = ry - ph;
				} else if (r00 == 0 && r01 == 1 && r10 == -1 && r11 == 0) {
					leftEdges[col] = rx - ph;
					topEdges[col] = ry;
				} else if (r00 == 0 && r01 == 1 && r10 == 1 && r10 == 0) {
					leftEdges[col] = ry;
					topEdges[col] = rx;
				} else if (r00 == 0 && r01 == -1 && r10 == -1 && r11 == 0) {
					leftEdges[col] = rx - ph;
					topEdges[col] = ry - pw;
				} else if (r00 == 0 && r01 == -1 && r10 == 1 && r10 == 0) {
					leftEdges[col] = rx;
					topEdges[col] = ry - pw;
				}
			}

			for (int col = 0; col < columns; col++) {
				// (col + 1) * 7 - 1 is the same seventh slot as col * 7 + 6.
				int idx = (col + 1) * 7 - 1;
				rightEdges[col] = leftEdges[col] + tiles[refs[row][idx]][1];
				bottomEdges[col] = topEdges[col] + tiles[refs[row][idx]][0];
			}

			originX = minOf(leftEdges);
			originY = minOf(topEdges);
			maxX = maxOf(rightEdges);
			maxY = maxOf(bottomEdges);
			size[0] = maxX - originX;
			size[1] = maxY - originY;
		}
	}

	/**
	 * Reads the whole resource in 1 KB chunks. Any failure, including a resource that is not
	 * found, is printed and returns null.
	 */
	private byte[] readResource(String filename) {
		try {
			InputStream inputStream = this.getClass().getResourceAsStream(filename);
			DataInputStream dis = new DataInputStream(inputStream);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = dis.read(data);
			while (len > 0) {
				baos.write(data, 0, len);
				len = dis.read(data);
			}
			dis.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static short[][] readGrid(ByteReader reader) {
		// Every count and value is read with readValue(4); values are cast to short, so only the
		// low 16 bits are kept.
		int rows = reader.readValue(4);
		short[][] grid = new short[rows][];
		for (int r = 0; r < rows; r++) {
			int cols = reader.readValue(4);
			grid[r] = new short[cols];
			for (int c = 0; c < cols; c++) {
				grid[r][c] = (short) reader.readValue(4);
			}
		}
		return grid;
	}

	private void load(String basePath, String mapFileBase) {
		// A root path becomes empty so names get a single leading slash: "/" would otherwise give
		// "//name.dat".
		if (basePath.equals("/")) {
			basePath = "";
		}

		String dataFile = basePath + "/" + mapFileBase + ".dat";
		ByteReader dataReader = new ByteReader(readResource(dataFile));
		layer1Name = dataReader.readString();
		layer2Name = dataReader.readString();
		layer0 = readGrid(dataReader);

		if (layer1Name != null) {
			String layer1File = basePath + "/" + layer1Name;
			ByteReader layer1Reader = new ByteReader(readResource(layer1File));
			layer1 = readGrid(layer1Reader);
			// For any path containing "tower", the sixth value of each 7-value entry, the y
			// position used by allocateTiles, is raised by 12.
			if (basePath.indexOf("tower") != -1) {
				for (int i = 0; i < layer1.length; i++) {
					for (int j = 0; j < layer1[i].length / 7; j++) {
						layer1[i][j * 7 + 5] += 12;
					}
				}
			}
		}

		if (layer2Name != null) {
			String layer2File = basePath + "/" + layer2Name;
			ByteReader layer2Reader = new ByteReader(readResource(layer2File));
			sheetName = layer2Reader.readString();
			layer2 = readGrid(layer2Reader);
		}

		if (sheetName != null) {
			sheetName = basePath + "/" + sheetName;
			// The image path is used without a leading slash, so base "" turns "/x.png" into
			// "x.png".
			if (sheetName.startsWith("/")) {
				sheetName = sheetName.substring(1);
			}
			sheet = GraphicsUtil.loadImage(sheetName);
			sheet.getHeight();
			sheet.getWidth();
		}
	}

	private static int maxOf(int[] arr) {
		// Scans for the largest value, with the running result starting at 0.
		int result = 0;
		for (int i = 0; i < arr.length; i++) {
			result = (arr[i] >= result) ? arr[i] : result;
		}
		return result;
	}

	private static int minOf(int[] arr) {
		// Scans for the smallest value, with the running result starting at 0.
		int result = 0;
		for (int i = 0; i < arr.length; i++) {
			result = (arr[i] <= result) ? arr[i] : result;
		}
		return result;
	}
}
