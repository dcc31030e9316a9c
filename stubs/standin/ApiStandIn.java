/*
 * STAND-IN, not the real service: a small local HTTP server in place of the maker's API and of the
 * radio stations, for the tests and the start. It serves, from standin-data.txt beside it:
 *   GET /standings?sportId=&leagueId=&filterId=  the league's rows (default: the first league),
 *       filtered to one division or All, sorted by winning percentage, with the filters, the
 *       filterIndex and the rows' stations
 *   GET /station/N.pls, .m3u or .m3u8             station N's playlist
 *   GET /stream/N.wav                              an endless tone as 16-bit PCM WAV
 *   GET /hls/N/init.mp4, /hls/N/S.mp4              the same tone as live fMP4 (raw PCM) segments
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiStandIn {
  /** Mono 16-bit PCM at this rate; an fMP4 sample holds a tenth of a second, a segment one second. */
  private static final int RATE = 8000;
  private static final int SAMPLE_FRAMES = RATE / 10;

  private final HttpServer server;
  private final List<String[]> leagues = new ArrayList<>();
  private final List<String[]> teams = new ArrayList<>();
  private final List<String[]> stations = new ArrayList<>();
  private final List<String> divisions = new ArrayList<>();
  public final AtomicInteger standingsRequests = new AtomicInteger();

  /** Starts the stand-in on the port of the app's api_url setting. */
  public static ApiStandIn start(String apiUrl) throws IOException {
    return new ApiStandIn(URI.create(apiUrl).getPort());
  }

  private ApiStandIn(int port) throws IOException {
    for (String line : Files.readAllLines(Paths.get("stubs/standin/standin-data.txt"))) {
      String[] fields = line.split("\\|");
      if (fields[0].equals("league")) {
        leagues.add(fields);
      } else if (fields[0].equals("team")) {
        teams.add(fields);
        if (!divisions.contains(fields[5])) {
          divisions.add(fields[5]);
        }
      } else if (fields[0].equals("station")) {
        stations.add(fields);
      }
    }
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      return thread;
    }));
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    String[] parts = path.split("[/.]");
    try {
      if (path.equals("/standings")) {
        standingsRequests.incrementAndGet();
        send(exchange, "application/json", standings(query(exchange.getRequestURI().getRawQuery()), base));
      } else if (path.startsWith("/station/")) {
        send(exchange, "audio/x-" + parts[3], playlist(Integer.parseInt(parts[2]), parts[3], base));
      } else if (path.startsWith("/stream/")) {
        streamWav(exchange);
      } else if (path.endsWith("/init.mp4")) {
        send(exchange, "video/mp4", initSegment());
      } else if (path.startsWith("/hls/")) {
        send(exchange, "video/mp4", mediaSegment(Long.parseLong(parts[3])));
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
    } finally {
      exchange.close();
    }
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
      }
    }
    return query;
  }

  private byte[] standings(Map<String, String> query, String base) {
    String sportId = query.getOrDefault("sportId", leagues.get(0)[1]);
    String leagueId = query.getOrDefault("leagueId", leagues.get(0)[2]);
    List<String[]> leagueTeams = new ArrayList<>();
    List<Map<String, Object>> filters = new ArrayList<>();
    filters.add(filter(0, "All"));
    for (String[] team : teams) {
      if (team[1].equals(sportId) && team[2].equals(leagueId)) {
        leagueTeams.add(team);
        Map<String, Object> division = filter(divisions.indexOf(team[5]) + 1, team[5]);
        if (!filters.contains(division)) {
          filters.add(division);
        }
      }
    }
    int filterIndex = 0;
    for (int i = 0; i < filters.size(); i++) {
      if (String.valueOf(filters.get(i).get("filterId")).equals(query.get("filterId"))) {
        filterIndex = i;
      }
    }
    String division = (String) filters.get(filterIndex).get("name");
    leagueTeams.removeIf(team -> !division.equals("All") && !team[5].equals(division));
    leagueTeams.sort(Comparator.comparingDouble(team -> -Double.parseDouble(team[6])
        / (Double.parseDouble(team[6]) + Double.parseDouble(team[7]))));

    List<Map<String, Object>> rows = new ArrayList<>();
    List<Map<String, Object>> radioStations = new ArrayList<>();
    for (String[] team : leagueTeams) {
      rows.add(object("teamId", Integer.parseInt(team[3]), "name", team[4],
          "wins", Integer.parseInt(team[6]), "losses", Integer.parseInt(team[7])));
      for (int i = 0; i < stations.size(); i++) {
        String[] station = stations.get(i);
        if (station[1].equals(team[3])) {
          radioStations.add(object("teamId", Integer.parseInt(station[1]), "name", station[2],
              "url", base + "/station/" + i + "." + station[3]));
        }
      }
    }
    return new Gson().toJson(object("rows", rows, "filters", filters, "filterIndex", filterIndex,
        "radioStations", radioStations)).getBytes(StandardCharsets.UTF_8);
  }

  private static Map<String, Object> filter(int filterId, String name) {
    return object("filterId", filterId, "name", name);
  }

  private static Map<String, Object> object(Object... keysAndValues) {
    Map<String, Object> object = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      object.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return object;
  }

  private byte[] playlist(int station, String format, String base) {
    String stream = base + "/stream/" + station + ".wav";
    String text;
    if (format.equals("pls")) {
      text = "[playlist]\nFile1=" + stream + "\nTitle1=" + stations.get(station)[2] + "\nLength1=-1\n"
          + "NumberOfEntries=1\nVersion=2\n";
    } else if (format.equals("m3u")) {
      text = "#EXTM3U\n#EXTINF:-1," + stations.get(station)[2] + "\n" + stream + "\n";
    } else {
      // A live window of the last six one-second segments, numbered by the wall clock's second.
      long last = System.currentTimeMillis() / 1000;
      StringBuilder hls = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:")
          .append(last - 5).append("\n#EXT-X-MAP:URI=\"/hls/").append(station).append("/init.mp4\"\n");
      for (long segment = last - 5; segment <= last; segment++) {
        hls.append("#EXTINF:1.0,\n/hls/").append(station).append('/').append(segment).append(".mp4\n");
      }
      text = hls.toString();
    }
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /** An endless tone: the listener's reading paces it, as the player's buffer fills and drains. */
  private static void streamWav(HttpExchange exchange) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "audio/wav");
    exchange.sendResponseHeaders(200, 0);
    OutputStream out = exchange.getResponseBody();
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(header);
    data.writeBytes("RIFF");
    data.writeInt(Integer.reverseBytes(Integer.MAX_VALUE));
    data.writeBytes("WAVEfmt ");
    data.write(new byte[] {16, 0, 0, 0, 1, 0, 1, 0});
    data.writeInt(Integer.reverseBytes(RATE));
    data.writeInt(Integer.reverseBytes(RATE * 2));
    data.write(new byte[] {2, 0, 16, 0});
    data.writeBytes("data");
    data.writeInt(Integer.reverseBytes(Integer.MAX_VALUE - 36));
    out.write(header.toByteArray());
    for (long frame = 0; ; frame += SAMPLE_FRAMES) {
      out.write(tone(frame, SAMPLE_FRAMES));
    }
  }

  /** A 440 Hz sine as little-endian 16-bit samples, from frame first on. */
  private static byte[] tone(long first, int frames) {
    byte[] pcm = new byte[frames * 2];
    for (int i = 0; i < frames; i++) {
      short sample = (short) (Math.sin(2 * Math.PI * 440 * (first + i) / RATE) * 8000);
      pcm[2 * i] = (byte) sample;
      pcm[2 * i + 1] = (byte) (sample >> 8);
    }
    return pcm;
  }

  private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
  }

  private static byte[] initSegment() {
    byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    return concat(
        box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0), "isomiso6".getBytes(StandardCharsets.US_ASCII)),
        box("moov",
            box("mvhd", ints(0, 0, 0, RATE, 0, 0x10000, 0x1000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2)),
            box("trak",
                box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0, 0, 0x1000000), matrix, ints(0, 0)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, RATE, 0, 0x55c40000)),
                    box("hdlr", ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), new byte[1]),
                    box("minf", box("stbl", box("stsz", ints(0, 0, 0)), box("stsd", ints(0, 1),
                        box("sowt", ints(0, 1, 0, 0, 0x10010, 0, RATE << 16))))))),
            box("mvex", box("trex", ints(0, 1, 1, SAMPLE_FRAMES, SAMPLE_FRAMES * 2, 0)))));
  }

  /** Segment number n holds second n of the tone: ten samples, their data right after the moof. */
  private static byte[] mediaSegment(long n) {
    byte[] moof = moof(n, 0);
    return concat(moof(n, moof.length + 8), box("mdat", tone(n * RATE, RATE)));
  }

  private static byte[] moof(long n, int dataOffset) {
    long decodeTime = n * RATE;
    return box("moof", box("mfhd", ints(0, (int) n)),
        box("traf", box("tfhd", ints(0x20000, 1)),
            box("tfdt", ints(0x1000000, (int) (decodeTime >>> 32), (int) decodeTime)),
            box("trun", ints(1, RATE / SAMPLE_FRAMES, dataOffset))));
  }

  private static byte[] box(String type, byte[]... parts) {
    byte[] payload = concat(parts);
    return concat(ints(payload.length + 8), type.getBytes(StandardCharsets.US_ASCII), payload);
  }

  private static byte[] ints(int... values) {
    byte[] bytes = new byte[values.length * 4];
    for (int i = 0; i < values.length; i++) {
      for (int b = 0; b < 4; b++) {
        bytes[4 * i + b] = (byte) (values[i] >>> (24 - 8 * b));
      }
    }
    return bytes;
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.writeBytes(part);
    }
    return out.toByteArray();
  }
}
