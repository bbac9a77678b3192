/*
 * Part of the stand-in for the app's back end (see WzcServer.java): every endpoint the app calls, computed from
 * seed.json and the in-memory state of users, sessions, codes, uploads, orders and feedback.
 */
package server;

import com.google.gson.JsonObject;
import server.WzcServer.Fail;
import server.WzcServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The endpoints of the back-end stand-in and the state they work on: seed.json plus memory. */
class Api {
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	// ---- seed data (seed.json) ----
	static class City {
		String cityId, cityName, initial;
		double longitude, latitude;
	}

	static class Station {
		String stationId, cityId, stationName, address;
		double longitude, latitude;
		List<JsonObject> areas = new ArrayList<>();
	}

	static class Brand {
		String brandId, brandName;
	}

	static class Series {
		String seriesId, seriesName, brandId;
	}

	static class Car {
		String carId, carName, license, business, stationId, brandId, seriesId, carType, sweptVolume, transmission, fuel, gps,
				reverseImage, capacity, color;
		BigDecimal dayPrice, hourPrice;
		double longitude, latitude;
	}

	static class Item {
		String itemId, itemName, required;
		BigDecimal price;
		boolean once;
	}

	static class CouponSeed {
		String code, couponName, couponInfo;
		BigDecimal threshold, amount;
		int validDays;
	}

	static class Seed {
		List<City> cities;
		List<Station> stations;
		List<Brand> brands;
		List<Series> series;
		List<Car> cars;
		Map<String, List<Item>> priceItems;
		List<CouponSeed> coupons;
		Map<String, String> alipay, version;
	}

	// ---- memory ----
	static class User {
		String id, phone, password, name = "", gender = "", headPic = "", idPic = "", driverCardPic = "", idStatus = "3",
				driverStatus = "3", address = "", emergencyPerson = "", emergencyPhone = "";
		BigDecimal fund = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
		String tradId = "", tradNum = "", tradMoney = "0.00";
		List<Coupon> coupons = new ArrayList<>();
	}

	static class Coupon {
		String couponId, couponCode, couponName, couponInfo, couponAvailStart, couponAvailEnd;
		transient BigDecimal threshold, amount;
		transient boolean used;
	}

	static class Order {
		String id, number, userId, carId, stationId, returnStationId, payWay, status = "0", couponId, tn = "";
		LocalDateTime pick, ret, created, paidAt;
		BigDecimal amount, needPay, paid = BigDecimal.ZERO;
	}

	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Map<String, String> ORDER_STATUS = Map.of("0", "待支付", "1", "已支付", "2", "用车中", "3", "已完成", "4", "已取消");
	static final String[] USER_STATUS = { "资料不全", "待审核", "已验证", "验证失败", "黑名单" };

	final Seed seed;
	final Map<String, Station> stations = new LinkedHashMap<>();
	final Map<String, Car> cars = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>(), images = new HashMap<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	final Map<String, Handler> routes = new HashMap<>();
	final String alipayKey;
	private final SecureRandom random = new SecureRandom();
	private int nextUser, nextOrder, nextCoupon, nextTrade;

	Api() throws IOException {
		try (InputStream in = Api.class.getResourceAsStream("seed.json")) {
			seed = WzcServer.GSON.fromJson(new InputStreamReader(in, UTF_8), Seed.class);
		}
		seed.cities.sort(Comparator.comparing((City c) -> c.initial).thenComparing(c -> c.cityId));
		seed.stations.forEach(s -> stations.put(s.stationId, s));
		for (Car c : seed.cars) {
			cars.put(c.carId, c);
			c.longitude = stations.get(c.stationId).longitude;
			c.latitude = stations.get(c.stationId).latitude;
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			alipayKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		routes.put("/sys/submitMobileInfo", r -> null);
		routes.put("/sys/updateVersion", this::updateVersion);
		routes.put("/user/getValidateCode", this::validateCode);
		routes.put("/user/register", this::register);
		routes.put("/user/login", this::login);
		routes.put("/user/getbackPwd", this::getbackPwd);
		routes.put("/user/center/userInfo", r -> userDetail(r.user()));
		routes.put("/user/center/updatePwd", this::updatePwd);
		routes.put("/user/center/updateUserInfo", this::updateUserInfo);
		routes.put("/user/center/picUpload", this::picUpload);
		// status "1" lists the unused coupons, any other the used ones
		routes.put("/user/center/couponList", r -> r.user().coupons.stream()
				.filter(c -> c.used != "1".equals(r.p("status"))).collect(Collectors.toList()));
		routes.put("/user/center/ransom", this::ransom);
		routes.put("/car/brandList", r -> seed.brands);
		routes.put("/car/seriesList", this::seriesList);
		routes.put("/car/slr/queryList", r -> carList(r, false));
		routes.put("/car/slr/carDetail", r -> carDetail(r, false));
		routes.put("/car/slr/priceDetail", r -> priceDetail(r, false));
		routes.put("/car/getStationCars", r -> {
			station(r.p("stationId"));
			return carList(r, false);
		});
		routes.put("/car/hr/queryList", r -> carList(r, true));
		routes.put("/car/hr/carDetail", r -> carDetail(r, true));
		routes.put("/car/hr/priceDetail", r -> priceDetail(r, true));
		routes.put("/car/hr/getCityCars", r -> {
			city(r.p("cityId"));
			return carList(r, true);
		});
		routes.put("/location/cityList", r -> seed.cities);
		routes.put("/location/cityInfo", this::cityInfo);
		routes.put("/location/stationList", r -> stationRows(r, ""));
		routes.put("/location/stationQuery", r -> stationRows(r, r.p("keyword").isEmpty() ? null : r.p("keyword")));
		routes.put("/location/returnStations", this::returnStations);
		routes.put("/location/stationEnclosure", r -> station(r.p("stationId")).areas.stream()
				.map(a -> m("type", a.get("type").getAsString(), "coords", a.get("coords").toString())).collect(Collectors.toList()));
		routes.put("/order/orderSubmit", this::orderSubmit);
		routes.put("/order/orderList", this::orderList);
		routes.put("/order/orderDetail", r -> orderDetail(order(r), r));
		routes.put("/order/cancleOrder", this::cancelOrder);
		routes.put("/payment/getPaymentConfig", this::paymentConfig);
		routes.put("/payment/remaining/pay", this::remainingPay);
		routes.put("/payment/unionpay/createOrder", this::unionPayOrder);
		routes.put("/opinion/feedback", this::feedback);
		for (String command : List.of("openDoor", "closeDoor", "whistled", "findCar", "returnCar")) {
			routes.put("/carControl/" + command, r -> carControl(r, command));
		}
	}

	// ---- in-process API (WzcServer.credit) ----
	void credit(String phone, BigDecimal amount) {
		User u = byPhone(phone);
		if (u == null || amount.signum() <= 0) {
			throw new IllegalArgumentException("no user " + phone + " or amount " + amount + " not positive");
		}
		u.fund = u.fund.add(amount);
		trade(u, amount);
	}

	// ---- sys ----
	private Object updateVersion(Req r) {
		double current;
		try {
			current = Double.parseDouble(r.p("currentVersion"));
		} catch (NumberFormatException e) {
			throw new Fail("版本号不正确");
		}
		Map<String, String> latest = seed.version;
		boolean update = current < Double.parseDouble(latest.get("versionCode"));
		return m("needUpdate", String.valueOf(update), "forceUpdate", update ? latest.get("forceUpdate") : "false",
				"downloadUrl", update ? r.base() + latest.get("downloadUrl") : "", "newVersionDesc", update ? latest.get("newVersionDesc") : "");
	}

	/** The update package that /sys/updateVersion offers: weizuche.apk beside seed.json, a placeholder. */
	byte[] updatePackage() throws IOException {
		try (InputStream in = Api.class.getResourceAsStream("weizuche.apk")) {
			return in.readAllBytes();
		}
	}

	// ---- user ----
	private Object validateCode(Req r) {
		String phone = phone(r), type = r.p("type");
		if (!type.equals("0") && !type.equals("1")) {
			throw new Fail("验证码类型不正确");
		}
		if (type.equals("0") && byPhone(phone) != null) {
			throw new Fail("该手机号已注册,请直接登录");
		}
		if (type.equals("1") && byPhone(phone) == null) {
			throw new Fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone + "/" + type, code);
		lastCodes.put(phone, code);
		// Nothing is sent by SMS here: the code is only printed to standard output, and kept under
		// phone/type in codes for useCode and under the phone alone in lastCodes.
		System.out.println("[sms] " + phone + " 验证码 " + code + " (type " + type + ")");
		return null;
	}

	private Object register(Req r) {
		String phone = phone(r);
		if (byPhone(phone) != null) {
			throw new Fail("该手机号已注册,请直接登录");
		}
		String password = password(r, "password");
		useCode(r, phone, "0");
		User u = new User();
		u.id = "u" + ++nextUser;
		u.phone = phone;
		u.password = password;
		LocalDate today = LocalDate.now();
		for (CouponSeed s : seed.coupons) {
			Coupon c = new Coupon();
			c.couponId = "cp" + ++nextCoupon;
			c.couponCode = s.code + c.couponId.toUpperCase();
			c.couponName = s.couponName;
			c.couponInfo = s.couponInfo;
			c.couponAvailStart = today.toString();
			c.couponAvailEnd = today.plusDays(s.validDays).toString();
			c.threshold = s.threshold;
			c.amount = s.amount;
			u.coupons.add(c);
		}
		users.put(u.id, u);
		r.bind(u);
		return userBean(u);
	}

	private Object login(Req r) {
		User u = byPhone(r.p("phone"));
		if (u == null || !u.password.equals(r.raw("password"))) {
			throw new Fail("手机号或密码错误");
		}
		r.bind(u);
		return userBean(u);
	}

	private Object getbackPwd(Req r) {
		String phone = phone(r);
		User u = byPhone(phone);
		if (u == null) {
			throw new Fail("该手机号尚未注册");
		}
		String password = password(r, "password");
		useCode(r, phone, "1");
		u.password = password;
		return null;
	}

	private Object updatePwd(Req r) {
		User u = r.user();
		if (!u.password.equals(r.raw("oldPwd"))) {
			throw new Fail("原密码错误");
		}
		u.password = password(r, "newPwd");
		return null;
	}

	private Object updateUserInfo(Req r) {
		User u = r.user();
		boolean address = r.params.containsKey("contactAddress"), contact = r.params.containsKey("emergencyPerson");
		boolean name = r.params.containsKey("name");
		if (!address && !contact && !name) {
			throw new Fail("没有要修改的信息");
		}
		if (name) {
			u.name = r.p("name");
		}
		if (address) {
			u.address = r.p("contactAddress");
		}
		if (contact) {
			u.emergencyPerson = r.p("emergencyPerson");
			u.emergencyPhone = r.p("emergencyPhone");
		}
		return null;
	}

	private Object picUpload(Req r) {
		User u = r.user();
		String type = r.p("picType");
		if (r.file == null || r.file.length == 0) {
			throw new Fail("请选择要上传的图片");
		}
		if (!Set.of("1", "2", "3").contains(type)) {
			throw new Fail("图片类型不正确");
		}
		String name = r.p("picName").replaceAll("[^A-Za-z0-9._-]", "");
		String path = "/upload/" + u.id + "/" + type + "/" + (name.isEmpty() ? "pic.png" : name);
		boolean image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(r.file)) != null;
		} catch (IOException e) {
			image = false;
		}
		// The document review is an office's work: a picture that decodes as an image passes.
		if (type.equals("1")) {
			u.idPic = path;
			u.idStatus = image ? "1" : "2";
		} else if (type.equals("2")) {
			u.driverCardPic = path;
			u.driverStatus = image ? "1" : "2";
		} else if (image) {
			u.headPic = path;
		} else {
			throw new Fail("头像不是有效的图片");
		}
		uploads.put(path, r.file);
		return null;
	}

	private Object ransom(Req r) {
		User u = r.user();
		return m("tradId", u.tradId, "tradNum", u.tradNum, "money", u.tradMoney, "freezingFunding", money(u.frozen),
				"availableFunds", money(u.fund), "accountType", "0", "accountNumber", "", "accountStatus", "解冻",
				"accountName", "");
	}

	private void trade(User u, BigDecimal money) {
		u.tradId = "t" + ++nextTrade;
		u.tradNum = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextTrade;
		u.tradMoney = money(money);
	}

	private Map<String, Object> userBean(User u) {
		return m("id", u.id, "userName", u.name, "phone", u.phone, "gender", u.gender, "status", userStatus(u), "headPic", u.headPic);
	}

	private Map<String, Object> userDetail(User u) {
		String status = userStatus(u);
		boolean idBad = u.idStatus.equals("2"), driverBad = u.driverStatus.equals("2");
		return m("name", u.name, "gender", u.gender, "phoneNum", u.phone.substring(0, 3) + "****" + u.phone.substring(7),
				"headPic", u.headPic, "idPic", u.idPic, "driverCardPic", u.driverCardPic, "idStatus", u.idStatus,
				"driverStatus", u.driverStatus, "userStatus", status, "userStatusName", USER_STATUS[Integer.parseInt(status)],
				"availableFund", money(u.fund), "frozenAmount", money(u.frozen), "address", u.address,
				"emergencyPerson", u.emergencyPerson, "emergencyPhone", u.emergencyPhone,
				"appReason", idBad && driverBad ? "身份证驾照都不通过" : idBad ? "身份证不通过" : driverBad ? "驾照不通过" : "");
	}

	/** UserDetail.STATUS_INFO index: 0 incomplete, 1 pending, 2 verified, 3 failed. */
	private static String userStatus(User u) {
		String id = u.idStatus, dc = u.driverStatus;
		return id.equals("1") && dc.equals("1") ? "2" : id.equals("2") || dc.equals("2") ? "3"
				: id.equals("0") || dc.equals("0") ? "1" : "0";
	}

	private User byPhone(String phone) {
		return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	private static String phone(Req r) {
		if (!r.p("phone").matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
		return r.p("phone");
	}

	private static String password(Req r, String name) {
		if (r.raw(name).length() < 6) {
			throw new Fail("密码至少6位");
		}
		return r.raw(name);
	}

	private void useCode(Req r, String phone, String type) {
		if (!r.p("validCode").equals(codes.get(phone + "/" + type))) {
			throw new Fail("验证码错误");
		}
		codes.remove(phone + "/" + type);
	}

	// ---- cars ----
	private Object seriesList(Req r) {
		if (seed.brands.stream().noneMatch(b -> b.brandId.equals(r.p("brandId")))) {
			throw new Fail("品牌不存在");
		}
		return seed.series.stream().filter(s -> s.brandId.equals(r.p("brandId"))).collect(Collectors.toList());
	}

	private Object carList(Req r, boolean hourly) {
		Double lon = coordinate(r.p("longitude")), lat = coordinate(r.p("latitude"));
		LocalDateTime from = r.p("takeCarTime").isEmpty() ? null : time(r.p("takeCarTime"));
		LocalDateTime to = r.p("returnCarTime").isEmpty() ? null : time(r.p("returnCarTime"));
		BigDecimal min = r.p("minPrice").isEmpty() ? null : amount(r.p("minPrice"));
		BigDecimal max = r.p("maxPrice").isEmpty() ? null : amount(r.p("maxPrice"));
		String type = r.p("carType");
		List<Car> found = new ArrayList<>();
		for (Car c : cars.values()) {
			BigDecimal price = hourly ? c.hourPrice : c.dayPrice;
			if (c.business.equals(hourly ? "hr" : "slr") && matches(r, "cityId", stations.get(c.stationId).cityId)
					&& matches(r, "stationId", c.stationId) && matches(r, "brandId", c.brandId) && matches(r, "seriesId", c.seriesId)
					&& (type.isEmpty() || type.equals("0") || type.equals(c.carType))
					&& (min == null || price.compareTo(min) >= 0) && (max == null || price.compareTo(max) <= 0)
					&& (from == null || to == null || free(c, from, to, null))) {
				found.add(c);
			}
		}
		if (lon != null && lat != null) {
			found.sort(Comparator.comparingDouble(c -> distance(lat, lon, c.latitude, c.longitude)));
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Car c : found) {
			String km = lon == null || lat == null ? "" : String.format("%.2f", distance(lat, lon, c.latitude, c.longitude));
			Station s = stations.get(c.stationId);
			if (hourly) {
				long nums = found.stream().filter(o -> o.stationId.equals(c.stationId) && o.seriesId.equals(c.seriesId)).count();
				rows.add(m("carId", c.carId, "carName", c.carName, "carPic", r.base() + "/img/" + c.carId + ".png",
						"hourPrice", plain(c.hourPrice), "distance", km.isEmpty() ? "" : km + "km", "stationId", c.stationId,
						"stationName", s.stationName, "transmission", c.transmission, "nums", nums, "latitude", c.latitude,
						"longitude", c.longitude, "unavailableDate", busy(c)));
			} else {
				rows.add(m("carId", c.carId, "carName", c.carName, "license", c.license, "stationId", c.stationId,
						"stationName", s.stationName, "carPic", r.base() + "/img/" + c.carId + ".png",
						"longitude", String.valueOf(c.longitude), "latitude", String.valueOf(c.latitude), "distance", km,
						"dayPrice", plain(c.dayPrice), "hourPrice", plain(c.hourPrice), "sweptVolume", c.sweptVolume,
						"transmission", c.transmission, "brandName", brand(c), "seriesName", series(c)));
			}
		}
		return rows;
	}

	private static boolean matches(Req r, String param, String value) {
		return r.p(param).isEmpty() || r.p(param).equals(value);
	}

	private Object carDetail(Req r, boolean hourly) {
		Car c = car(r.p("carId"), hourly);
		Station s = stations.get(c.stationId);
		BigDecimal deposit = seed.priceItems.get(c.business).stream().filter(i -> i.itemId.equals("ORDERDEPOSIT"))
				.map(i -> i.price).findFirst().orElse(BigDecimal.ZERO);
		return m("carId", c.carId, "carName", c.carName, "brandName", brand(c), "seriesName", series(c), "license", c.license,
				"transmission", c.transmission, "fuel", c.fuel, "dayPrice", plain(c.dayPrice), "hourPrice", plain(c.hourPrice),
				"sweptVolume", c.sweptVolume, "gps", c.gps, "reverseImage", c.reverseImage, "capacity", c.capacity,
				"earnestPrice", deposit.signum() == 0 ? "" : money(deposit.movePointLeft(1)), "carBigPic", r.base() + "/img/" + c.carId + "_big.png",
				"addressGetCar", s.address, "stationId", s.stationId, "stationName", s.stationName, "unavailableDate", busy(c));
	}

	private Object priceDetail(Req r, boolean hourly) {
		Car c = car(r.p("carId"), hourly);
		LocalDateTime from = time(r.p("pickCarDate")), to = time(r.p("returnCarDate"));
		List<Map<String, Object>> items = price(c, from, to);
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> i : items) {
			total = "1".equals(i.get("required")) ? total.add(new BigDecimal((String) i.get("price"))) : total;
		}
		return m("totalPrice", money(total), "priceItem", items);
	}

	/** The rent for the period (started days or hours) and the seed's items for this kind of rental. */
	private List<Map<String, Object>> price(Car c, LocalDateTime from, LocalDateTime to) {
		if (!to.isAfter(from)) {
			throw new Fail("还车时间必须晚于取车时间");
		}
		boolean hourly = c.business.equals("hr");
		long unit = hourly ? 60 : 1440, n = Math.max(1, (Duration.between(from, to).toMinutes() + unit - 1) / unit);
		String per = hourly ? "小时" : "天", quantity = hourly ? n + "小时" : String.valueOf(n);
		BigDecimal rent = hourly ? c.hourPrice : c.dayPrice;
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(m("itemId", "ORDERRENT", "itemName", "租金", "price", money(rent.multiply(BigDecimal.valueOf(n))),
				"unitPriceName", plain(rent) + "元/" + per, "quantity", quantity, "required", "1"));
		for (Item i : seed.priceItems.get(c.business)) {
			items.add(m("itemId", i.itemId, "itemName", i.itemName,
					"price", money(i.once ? i.price : i.price.multiply(BigDecimal.valueOf(n))),
					"unitPriceName", plain(i.price) + (i.once ? "元" : "元/" + per), "quantity", i.once ? "1" : quantity,
					"required", i.required));
		}
		return items;
	}

	/** The windows of the car's open orders, in the format the app reads. */
	private List<Map<String, Object>> busy(Car c) {
		return orders.values().stream().filter(o -> o.carId.equals(c.carId) && open(o))
				.map(o -> m("startTime", o.pick.format(SECONDS), "endTime", o.ret.format(SECONDS))).collect(Collectors.toList());
	}

	private boolean free(Car c, LocalDateTime from, LocalDateTime to, Order except) {
		return orders.values().stream().noneMatch(o -> o != except && o.carId.equals(c.carId) && open(o)
				&& o.pick.isBefore(to) && from.isBefore(o.ret));
	}

	private static boolean open(Order o) {
		return Set.of("0", "1", "2").contains(o.status);
	}

	private Car car(String id, boolean hourly) {
		Car c = cars.get(id);
		if (c == null || !c.business.equals(hourly ? "hr" : "slr")) {
			throw new Fail("车辆不存在");
		}
		return c;
	}

	private String brand(Car c) {
		return seed.brands.stream().filter(b -> b.brandId.equals(c.brandId)).map(b -> b.brandName).findFirst().orElse("");
	}

	private String series(Car c) {
		return seed.series.stream().filter(s -> s.seriesId.equals(c.seriesId)).map(s -> s.seriesName).findFirst().orElse("");
	}

	/** A solid-colour PNG per car: /img/{carId}.png for lists, /img/{carId}_big.png for details. */
	byte[] carImage(String path) throws IOException {
		String name = path.substring("/img/".length()).replace(".png", "");
		boolean big = name.endsWith("_big");
		Car c = cars.get(big ? name.substring(0, name.length() - 4) : name);
		if (c == null || !path.endsWith(".png")) {
			return null;
		}
		if (!images.containsKey(path)) {
			BufferedImage image = new BufferedImage(big ? 480 : 160, big ? 300 : 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.decode(c.color));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			images.put(path, out.toByteArray());
		}
		return images.get(path);
	}

	/** An uploaded picture, served only to its owner's session. */
	byte[] uploaded(String path, String userId) {
		return userId != null && path.startsWith("/upload/" + userId + "/") ? uploads.get(path) : null;
	}

	// ---- locations ----
	private Object cityInfo(Req r) {
		Double lon = coordinate(r.p("longitude")), lat = coordinate(r.p("latitude"));
		if (lon == null || lat == null) {
			throw new Fail("无法获取您的位置,请稍后重试");
		}
		return seed.cities.stream().min(Comparator.comparingDouble(c -> distance(lat, lon, c.latitude, c.longitude))).get();
	}

	private Object stationRows(Req r, String keyword) {
		if (keyword == null) {
			throw new Fail("请输入网点名称");
		}
		city(r.p("cityId"));
		return seed.stations.stream().filter(s -> s.cityId.equals(r.p("cityId"))
				&& (s.stationName.contains(keyword) || s.address.contains(keyword)))
				.map(s -> m("stationId", s.stationId, "stationName", s.stationName, "address", s.address,
						"longitude", String.valueOf(s.longitude), "latitude", String.valueOf(s.latitude)))
				.collect(Collectors.toList());
	}

	/** The stations of the car's city that have a return area. */
	private Object returnStations(Req r) {
		String cityId = stations.get(car(r.p("carId"), true).stationId).cityId;
		return seed.stations.stream().filter(s -> s.cityId.equals(cityId) && !s.areas.isEmpty())
				.map(s -> m("stationId", s.stationId, "stationName", s.stationName, "address", s.address,
						"latitude", s.latitude, "longitude", s.longitude))
				.collect(Collectors.toList());
	}

	private City city(String id) {
		return seed.cities.stream().filter(c -> c.cityId.equals(id)).findFirst().orElseThrow(() -> new Fail("城市不存在"));
	}

	private Station station(String id) {
		Station s = stations.get(id);
		if (s == null) {
			throw new Fail("网点不存在");
		}
		return s;
	}

	// ---- orders ----
	private Object orderSubmit(Req r) {
		User u = r.user();
		if (!u.idStatus.equals("1") || !u.driverStatus.equals("1")) {
			throw new Fail(WzcServer.NO_DOCUMENTS, "您的身份证或驾照尚未通过审核,请先上传");
		}
		Car c = cars.get(r.p("carId"));
		if (c == null) {
			throw new Fail("车辆不存在");
		}
		boolean hourly = c.business.equals("hr");
		if (!c.stationId.equals(r.p(hourly ? "pickStationId" : "stationId"))) {
			throw new Fail("该车辆不在所选网点");
		}
		Station back = hourly ? station(r.p("returnStationId")) : stations.get(c.stationId);
		if (!back.cityId.equals(stations.get(c.stationId).cityId) || hourly && back.areas.isEmpty()) {
			throw new Fail("该网点不能还车,请选择其他网点");
		}
		LocalDateTime from = time(r.p("pickCarDate")), to = time(r.p("returnCarDate"));
		List<Map<String, Object>> items = price(c, from, to);
		if (!free(c, from, to, null)) {
			throw new Fail("该时段车辆已被预订,请选择其他时间");
		}
		if (!r.p("payWay").equals("1") && !r.p("payWay").equals("2")) {
			throw new Fail("请选择支付方式");
		}
		Set<String> extras = Set.of(r.p("itemIds").split("\\s*,\\s*"));
		BigDecimal amount = BigDecimal.ZERO, deposit = BigDecimal.ZERO;
		for (Map<String, Object> i : items) {
			BigDecimal price = new BigDecimal((String) i.get("price"));
			if ("1".equals(i.get("required")) || extras.contains(i.get("itemId"))) {
				amount = amount.add(price);
			}
			deposit = "ORDERDEPOSIT".equals(i.get("itemId")) ? price : deposit;
		}
		Coupon coupon = null;
		if (!r.p("couponId").isEmpty()) {
			coupon = u.coupons.stream().filter(k -> k.couponId.equals(r.p("couponId")) && !k.used
					&& !LocalDate.parse(k.couponAvailEnd).isBefore(LocalDate.now())).findFirst().orElse(null);
			if (coupon == null || amount.compareTo(coupon.threshold) < 0) {
				throw new Fail("优惠券不可用");
			}
			coupon.used = true;
			amount = amount.subtract(coupon.amount);
		}
		Order o = new Order();
		o.id = "o" + ++nextOrder;
		o.created = LocalDateTime.now();
		o.number = "WZC" + o.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", nextOrder);
		o.userId = u.id;
		o.carId = c.carId;
		o.stationId = c.stationId;
		o.returnStationId = back.stationId;
		o.payWay = r.p("payWay");
		o.couponId = coupon == null ? null : coupon.couponId;
		o.pick = from;
		o.ret = to;
		o.amount = amount;
		// Paid at the shop, only a tenth of the deposit is paid in advance.
		o.needPay = o.payWay.equals("1") && deposit.signum() > 0 ? deposit.movePointLeft(1) : amount;
		orders.put(o.id, o);
		return orderBean(o, r);
	}

	private Object orderList(Req r) {
		User u = r.user();
		if (!r.p("orderType").equals("1") && !r.p("orderType").equals("2")) {
			throw new Fail("订单类型不正确");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.userId.equals(u.id) && open(o) == r.p("orderType").equals("1")) {
				rows.add(0, orderBean(o, r));
			}
		}
		return rows;
	}

	private Object cancelOrder(Req r) {
		Order o = order(r);
		if (!o.status.equals("0")) {
			throw new Fail("订单已支付或已结束,不能取消");
		}
		o.status = "4";
		users.get(o.userId).coupons.stream().filter(k -> k.couponId.equals(o.couponId)).forEach(k -> k.used = false);
		return null;
	}

	private Order order(Req r) {
		User u = r.user();
		Order o = orders.get(r.p("orderId"));
		if (o == null || !o.userId.equals(u.id)) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	/** The order as OrderBean reads it; payWay "1" at the shop, "0" online, as the detail screen shows them. */
	private Map<String, Object> orderBean(Order o, Req r) {
		Car c = cars.get(o.carId);
		return m("orderId", o.id, "orderNumber", o.number, "orderDate", o.created.format(MINUTES),
				"orderStatusCode", o.status, "orderStatusName", ORDER_STATUS.get(o.status), "carTypeId", c.carId,
				"carTypeName", c.carName, "carPic", r.base() + "/img/" + c.carId + ".png", "carQuantity", "1",
				"stationId", o.stationId, "stationName", stations.get(o.stationId).stationName,
				"pickCarDate", o.pick.format(MINUTES), "returnCarDate", o.ret.format(MINUTES), "orderAmount", money(o.amount),
				"paidMoney", money(o.paid), "needPay", money(o.needPay), "availableFund", money(users.get(o.userId).fund),
				"payWay", o.payWay.equals("1") ? "1" : "0", "tn", o.tn);
	}

	private Object orderDetail(Order o, Req r) {
		Car c = cars.get(o.carId);
		Map<String, Object> detail = orderBean(o, r);
		detail.putAll(m("carId", c.carId, "carName", c.carName, "license", c.license, "sweptVolume", c.sweptVolume,
				"transmission", c.transmission, "price", plain(c.business.equals("hr") ? c.hourPrice : c.dayPrice),
				"stationAddress", stations.get(o.stationId).address,
				"tradeDate", (o.paidAt == null ? o.created : o.paidAt).format(MINUTES),
				"useCar", o.status.equals("1") || o.status.equals("2") ? "1" : "0"));
		return detail;
	}

	// ---- payment ----
	private Object paymentConfig(Req r) {
		Order o = unpaid(r);
		Map<String, Object> config = m("orderId", o.id, "needPay", money(o.needPay), "availableFund", money(users.get(o.userId).fund));
		switch (r.p("accountType")) {
		case "0":
		case "2":
			return config;
		case "1":
			config.putAll(m("partner", seed.alipay.get("partner"), "account", seed.alipay.get("account"), "privateKey", alipayKey));
			return config;
		default:
			throw new Fail("不支持的支付方式");
		}
	}

	private Object remainingPay(Req r) {
		Order o = unpaid(r);
		User u = users.get(o.userId);
		if (u.fund.compareTo(o.needPay) < 0) {
			throw new Fail("账户余额不足,请选择其他支付方式");
		}
		u.fund = u.fund.subtract(o.needPay);
		o.paid = o.paid.add(o.needPay);
		o.needPay = o.amount.subtract(o.paid);
		o.status = "1";
		o.paidAt = LocalDateTime.now();
		return null;
	}

	private Object unionPayOrder(Req r) {
		Order o = unpaid(r);
		o.tn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", random.nextInt(1_000_000));
		return orderBean(o, r);
	}

	private Order unpaid(Req r) {
		Order o = order(r);
		if (!o.status.equals("0")) {
			throw new Fail("订单已支付或已结束");
		}
		return o;
	}

	// ---- opinion, car control ----
	private Object feedback(Req r) {
		String text = r.p("content");
		if (text.isEmpty()) {
			throw new Fail("请输入您的意见和建议");
		}
		feedback.add(Map.of("userId", String.valueOf(r.boundUserId()), "text", text, "time", LocalDateTime.now().format(SECONDS)));
		return null;
	}

	/** Commanding a car is another machine's work: checks the order, logs the command, moves the order on. */
	private Object carControl(Req r, String command) {
		Order o = order(r);
		if (!o.status.equals("1") && !o.status.equals("2")) {
			throw new Fail("订单未支付或已结束,不能控制车辆");
		}
		Car c = cars.get(o.carId);
		System.out.println("[car] " + c.license + " " + command + " (order " + o.id + ")");
		if (command.equals("findCar")) {
			return m("carId", c.carId, "carName", c.carName, "license", c.license, "latitude", c.latitude,
					"longitude", c.longitude, "address", stations.get(c.stationId).address);
		}
		if (command.equals("openDoor") && o.status.equals("1")) {
			o.status = "2";
		}
		if (command.equals("returnCar")) {
			Station back = stations.get(o.returnStationId);
			o.status = "3";
			c.stationId = back.stationId;
			c.latitude = back.latitude;
			c.longitude = back.longitude;
		}
		return null;
	}

	// ---- helpers ----
	static Map<String, Object> m(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return map;
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String plain(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new Fail("金额格式不正确");
		}
	}

	static LocalDateTime time(String text) {
		for (DateTimeFormatter f : Arrays.asList(MINUTES, SECONDS)) {
			try {
				return LocalDateTime.parse(text, f);
			} catch (DateTimeParseException e) {
				// try the next format
			}
		}
		throw new Fail("请选择正确的取还车时间");
	}

	static Double coordinate(String text) {
		try {
			double value = Double.parseDouble(text);
			return value == 0 ? null : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in kilometres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
