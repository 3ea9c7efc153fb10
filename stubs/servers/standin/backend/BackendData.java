/*
 * Stand-in for the data of the cockpit web backend, written for this project (the real backend
 * cannot be had). It keeps users, contracts, interval readings (15 minutes, from a simple load
 * model), tariffs, CO2 factors and savings goals, and computes every answer from them.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class BackendData {

    static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

    static final long SLOT = 15 * 60 * 1000L;

    private static final int SLOTS_PER_WEEK = 7 * 96;

    /** Thrown for answers the service gives as SOAP fault; the message is the faultstring. */
    public static class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fault(String message) {
            super(message);
        }
    }

    public static class User {
        final String name;
        final String password;
        /** VIP or EKP, the login system the user belongs to. */
        final String loginType;
        final List<Contract> contracts = new ArrayList<Contract>();

        User(String name, String password, String loginType) {
            this.name = name;
            this.password = password;
            this.loginType = loginType;
        }
    }

    public static class Contract {
        final String vertragNr;
        final String kennung = "ISZ";
        final String email;
        final String mobiltelefon;
        final String[][] meters;
        final double htCentsPerKwh = 24.73;
        final double ntCentsPerKwh = 21.73;
        final double gpCentsPerMonth = 1495;
        /** Start of the first reading slot. */
        final long readingsStart;
        private final double baseLoadWatt;
        private final Random random;
        private float[] kwh = new float[0];
        private int filled;
        /** Savings goal: from, until (ms) and kWh; null while none is configured. */
        double[] goal;

        Contract(String vertragNr, String email, String mobiltelefon, String meterId, long readingsStart, long seed) {
            this.vertragNr = vertragNr;
            this.email = email;
            this.mobiltelefon = mobiltelefon;
            this.meters = new String[][] { { meterId, "EHZ" } };
            this.readingsStart = readingsStart;
            this.random = new Random(seed);
            this.baseLoadWatt = 120 + random.nextInt(80);
        }

        /** Number of complete reading slots up to now; new slots are generated on the way. */
        synchronized int filled(long now) {
            int target = (int) Math.max(0, (now - readingsStart) / SLOT);
            if (target > kwh.length) {
                float[] grown = new float[target + 96 * 31];
                System.arraycopy(kwh, 0, grown, 0, filled);
                kwh = grown;
            }
            Calendar c = cal(0);
            for (; filled < target; filled++) {
                c.setTimeInMillis(readingsStart + filled * SLOT);
                kwh[filled] = (float) (watt(c) * 0.25 / 1000);
            }
            return filled;
        }

        synchronized float kwh(int slot) {
            return kwh[slot];
        }

        /** Load model: base load, daily profile (weekends differ), season, noise and appliance peaks. */
        private double watt(Calendar c) {
            double h = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
            int dow = c.get(Calendar.DAY_OF_WEEK);
            boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
            double profile = 0;
            if (h >= 6 && h < 9) {
                profile = 450;
            } else if (h >= 11 && h < 14) {
                profile = weekend ? 600 : 250;
            } else if (h >= 17 && h < 23) {
                profile = 700;
            } else if (h >= 9 && h < 17 && weekend) {
                profile = 300;
            }
            double season = 1 + 0.25 * Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
            double w = (baseLoadWatt * (0.9 + 0.2 * random.nextDouble()) + profile * (0.6 + 0.8 * random.nextDouble())) * season;
            if (random.nextDouble() < 0.02) {
                w += 1500 + 2500 * random.nextDouble();
            }
            return w;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();

    /** CO2 factors: from, until (ms), gram per kWh. */
    private final List<long[]> co2Factors = new ArrayList<long[]>();

    private long nextVertragNr = 4711000001L;

    public BackendData() {
        Calendar year = cal(System.currentTimeMillis());
        floor(year, 'Y');
        year.add(Calendar.YEAR, -1);
        long lastYear = year.getTimeInMillis();
        year.add(Calendar.YEAR, 1);
        long thisYear = year.getTimeInMillis();
        year.add(Calendar.YEAR, 1);
        co2Factors.add(new long[] { lastYear, thisYear - 1, 254 });
        co2Factors.add(new long[] { thisYear, year.getTimeInMillis() - 1, 235 });

        Contract c = addUser("max.mustermann", "sonne123", "EKP");
        // a goal over one year that started two months ago, 10 % below the last twelve months
        Calendar from = cal(System.currentTimeMillis());
        floor(from, 'M');
        from.add(Calendar.MONTH, -2);
        Calendar until = cal(from.getTimeInMillis());
        until.add(Calendar.YEAR, 1);
        long now = System.currentTimeMillis();
        double lastYearKwh = sum(c, now - 365L * 24 * 3600 * 1000, now, null);
        setGoal(c, Math.round(lastYearKwh * 0.9), from.getTimeInMillis(), until.getTimeInMillis() - 1);
        addUser("erika.musterfrau", "mond456", "VIP");
    }

    static Calendar cal(long time) {
        Calendar c = Calendar.getInstance(BERLIN, Locale.GERMANY);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        return c;
    }

    /** Sets c to the start of its interval of the given level (H, D, W, M, Y). */
    static void floor(Calendar c, char level) {
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (level == 'H') {
            return;
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        if (level == 'W') {
            while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (level == 'M') {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (level == 'Y') {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
    }

    static int field(char level) {
        switch (level) {
            case 'H': return Calendar.HOUR_OF_DAY;
            case 'D': return Calendar.DAY_OF_MONTH;
            case 'W': return Calendar.WEEK_OF_YEAR;
            case 'M': return Calendar.MONTH;
            case 'Y': return Calendar.YEAR;
            default: throw new Fault("Unbekannter Aggregationslevel: " + level);
        }
    }

    /** Adds a user with one ISZ contract whose readings start 13 months ago; returns the contract. */
    public synchronized Contract addUser(String name, String password, String loginType) {
        User user = new User(name, password, loginType);
        Calendar start = cal(System.currentTimeMillis());
        floor(start, 'M');
        start.add(Calendar.MONTH, -13);
        String nr = String.valueOf(nextVertragNr++);
        Contract c = new Contract(nr, name + "@example.org", "0170 " + nr.substring(4), "1EMH00" + nr,
                start.getTimeInMillis(), nr.hashCode());
        user.contracts.add(c);
        users.put(name, user);
        return c;
    }

    /** The user if name, password and (when given) login type match, else null. */
    public synchronized User authenticate(String name, String password, String loginType) {
        User u = users.get(name);
        if (u == null || !u.password.equals(password) || (loginType != null && !loginType.equals(u.loginType))) {
            return null;
        }
        return u;
    }

    synchronized User user(String name) {
        return users.get(name);
    }

    static Contract contract(User user, String vertragNr, String productType) {
        for (Contract c : user.contracts) {
            if (c.vertragNr.equals(vertragNr) && c.kennung.equals(productType)) {
                return c;
            }
        }
        throw new Fault("Vertrag " + vertragNr + " (" + productType + ") ist dem Benutzer nicht zugeordnet");
    }

    /** true for HT slots: Monday to Friday, 8 to 20 o'clock. */
    static boolean isHt(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int h = c.get(Calendar.HOUR_OF_DAY);
        return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY && h >= 8 && h < 20;
    }

    /**
     * Sums the readings in [from, until): returns kWh; when parts is given it receives HT kWh, NT
     * kWh and the base price share in cents of the covered slots.
     */
    static double sum(Contract c, long from, long until, double[] parts) {
        int filled = c.filled(System.currentTimeMillis());
        int first = (int) Math.max(0, -Math.floorDiv(c.readingsStart - from, SLOT));
        int end = (int) Math.min(filled, Math.max(0, -Math.floorDiv(c.readingsStart - until, SLOT)));
        double total = 0;
        Calendar cal = cal(0);
        for (int i = first; i < end; i++) {
            double kwh = c.kwh(i);
            total += kwh;
            if (parts != null) {
                cal.setTimeInMillis(c.readingsStart + i * SLOT);
                parts[isHt(cal) ? 0 : 1] += kwh;
                parts[2] += gpShare(c, cal);
            }
        }
        return total;
    }

    private static double gpShare(Contract c, Calendar slot) {
        return c.gpCentsPerMonth / (slot.getActualMaximum(Calendar.DAY_OF_MONTH) * 96.0);
    }

    /** Interval starts of the level from start (aligned up) to end, both inclusive. */
    static List<Long> intervals(char level, long start, long end) {
        List<Long> result = new ArrayList<Long>();
        Calendar c = cal(start);
        floor(c, level);
        if (c.getTimeInMillis() < start) {
            c.add(field(level), 1);
        }
        for (; c.getTimeInMillis() <= end; c.add(field(level), 1)) {
            result.add(c.getTimeInMillis());
        }
        return result;
    }

    static long next(long start, char level) {
        Calendar c = cal(start);
        c.add(field(level), 1);
        return c.getTimeInMillis();
    }

    /** One row per interval with readings: start, HT kWh, NT kWh, HT/NT/base price cents. */
    static List<double[]> aggregations(Contract c, char level, long start, long end) {
        List<double[]> rows = new ArrayList<double[]>();
        long readingsEnd = c.readingsStart + c.filled(System.currentTimeMillis()) * SLOT;
        for (long t : intervals(level, start, end)) {
            long until = next(t, level);
            if (t >= readingsEnd || until <= c.readingsStart) {
                continue;
            }
            double[] p = new double[3];
            sum(c, t, until, p);
            rows.add(new double[] { t, p[0], p[1], p[0] * c.htCentsPerKwh, p[1] * c.ntCentsPerKwh, p[2] });
        }
        return rows;
    }

    /**
     * Expected kWh of a slot: its reading where there is one, else the mean of the same slot of
     * the week over the last four weeks with readings; NaN without such readings.
     */
    private static double expected(Contract c, int slot, int filled) {
        if (slot >= 0 && slot < filled) {
            return c.kwh(slot);
        }
        int latest = slot - SLOTS_PER_WEEK * (int) Math.ceil((slot - filled + 1) / (double) SLOTS_PER_WEEK);
        double sum = 0;
        int n = 0;
        for (int k = 0; k < 4 && latest - k * SLOTS_PER_WEEK >= 0; k++, n++) {
            sum += c.kwh(latest - k * SLOTS_PER_WEEK);
        }
        return n == 0 ? Double.NaN : sum / n;
    }

    /** One row per interval: start, kWh, cost in euro (readings where present, else expected). */
    static List<double[]> forecast(Contract c, char level, long start, long end) {
        int filled = c.filled(System.currentTimeMillis());
        List<double[]> rows = new ArrayList<double[]>();
        Calendar cal = cal(0);
        for (long t : intervals(level, start, end)) {
            long until = next(t, level);
            double kwh = 0;
            double cents = 0;
            for (long s = t; s < until; s += SLOT) {
                int slot = (int) Math.floorDiv(s - c.readingsStart, SLOT);
                if (slot < 0) {
                    continue;
                }
                double e = expected(c, slot, filled);
                cal.setTimeInMillis(s);
                kwh += e;
                cents += e * (isHt(cal) ? c.htCentsPerKwh : c.ntCentsPerKwh) + gpShare(c, cal);
            }
            rows.add(new double[] { t, kwh, cents / 100 });
        }
        return rows;
    }

    /** Highest 15-minute mean power of the current month: time and watt, null before the first reading. */
    static long[] maxPowerCurrentMonth(Contract c) {
        long now = System.currentTimeMillis();
        Calendar month = cal(now);
        floor(month, 'M');
        int filled = c.filled(now);
        int first = (int) Math.max(0, (month.getTimeInMillis() - c.readingsStart) / SLOT);
        long[] max = null;
        for (int i = first; i < filled; i++) {
            long watt = Math.round(c.kwh(i) * 4000);
            if (max == null || watt > max[1]) {
                max = new long[] { c.readingsStart + i * SLOT, watt };
            }
        }
        return max;
    }

    /** The CO2 factor valid now: from, until, gram per kWh. */
    long[] co2Factor() {
        long now = System.currentTimeMillis();
        for (long[] f : co2Factors) {
            if (f[0] <= now && now <= f[1]) {
                return f;
            }
        }
        throw new Fault("Kein CO2-Faktor f\u00fcr den aktuellen Zeitraum hinterlegt");
    }

    static synchronized void setGoal(Contract c, double kwh, long from, long until) {
        c.goal = new double[] { from, until, kwh };
    }

    /**
     * State of the goal: from, until, kWh consumed since its start, kWh expected at its end (the
     * consumption so far plus the mean daily consumption of the last 28 days for the remaining
     * time), goal kWh.
     */
    static synchronized double[] goalState(Contract c) {
        if (c.goal == null) {
            throw new Fault("Keine SparzielConfiguration f\u00fcr Vertrag " + c.vertragNr + " vorhanden");
        }
        long from = (long) c.goal[0];
        long until = (long) c.goal[1];
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        double accumulated = sum(c, from, Math.min(now, until), null);
        double perMs = sum(c, now - 28 * day, now, null) / (28 * day);
        double estimated = accumulated + perMs * Math.max(0, until - Math.max(from, now));
        return new double[] { from, until, accumulated, estimated, c.goal[2] };
    }
}
