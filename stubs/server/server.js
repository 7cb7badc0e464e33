// Stands in for the app's own server (http://203.0.113.10:8080/pelrenor/..., SystemConst.E_BASE_URL),
// which can't be had. It serves the calls of the server contract (shared notes, server.md) under
// /pelrenor/ from seed.json, keeps what clients write (users, codes, friends, messages, positions,
// collections, uploads) in memory while it runs, and computes every reply from that state and the
// request. Icon, image and sound URLs point back at this server (from the request's Host header)
// and are served under /files/.
// Usage: node stubs/server/server.js [port]   (default 18080; no npm package needed)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const FILES = path.join(__dirname, 'files');
const NEARBY_KM = 5;          // partner/lt_nearby radius
const CURRENT_RESORT_KM = 50; // main/lt_currentResort radius

// ---- state -------------------------------------------------------------------------------------
const areas = seed.areas;
const resorts = seed.resorts;
const users = seed.users.map(u => Object.assign({}, u));
const positions = {};   // userId -> {lat, lon, flag} (GCJ-02, as the clients send them)
seed.positions.forEach(p => { positions[p.userId] = { lat: p.lat, lon: p.lon, flag: p.flag }; });
const friends = {};     // userId -> [friend ids], the friends that user added
Object.keys(seed.friends).forEach(k => { friends[k] = seed.friends[k].slice(); });
const messages = seed.messages.map(m => Object.assign({}, m));
const collections = {}; // userId -> [resort ids]
Object.keys(seed.collections).forEach(k => { collections[k] = seed.collections[k].slice(); });
const codes = {};       // mobile -> identify code
const uploads = {};     // file name -> {type, data}
let nextUserId = Math.max(...users.map(u => u.id)) + 1;
let nextMessageId = Math.max(0, ...messages.map(m => m.id)) + 1;
let nextUpload = 1;

// ---- helpers -----------------------------------------------------------------------------------
const findUser = id => users.find(u => String(u.id) === String(id));
const findResort = id => resorts.find(r => String(r.id) === String(id));
const findArea = id => areas.find(a => String(a.id) === String(id));
const children = id => areas.filter(a => String(a.parent) === String(id));
const displayName = u => u.realname || u.username;
// A coordinate as the older screens read it: a numeric string, "" when the resort has none.
const coord = v => (v === undefined || v === null) ? '' : String(v);

// A file name from the seed becomes a URL of this server; a full URL (an upload) stays as it is.
function fileUrl(req, name) {
  if (!name) return '';
  return /^https?:\/\//.test(name) ? name : 'http://' + req.headers.host + '/files/' + name;
}

// The area and every area below it.
function areaTree(id) {
  const ids = [String(id)];
  for (let i = 0; i < ids.length; i++) children(ids[i]).forEach(a => ids.push(String(a.id)));
  return ids;
}

function distanceKm(lat1, lon1, lat2, lon2) {
  const rad = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * rad / 2) ** 2 +
    Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((lon2 - lon1) * rad / 2) ** 2;
  return 6371.0088 * 2 * Math.asin(Math.sqrt(a));
}

// BD-09 -> GCJ-02 (the route map travels in GCJ-02; the app turns it back into BD-09).
function bdToGcj(lon, lat) {
  const xPi = Math.PI * 3000.0 / 180.0;
  const x = lon - 0.0065, y = lat - 0.006;
  const z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
  const theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
  return [z * Math.cos(theta), z * Math.sin(theta)];
}

function page(list, pageNum, pageSize) {
  const size = Math.max(1, parseInt(pageSize, 10) || 10);
  const num = Math.max(1, parseInt(pageNum, 10) || 1);
  return list.slice((num - 1) * size, num * size);
}

function byItemClass(list, itemclass) {
  const c = parseInt(itemclass, 10);
  return c ? list.filter(r => (r.itemClass || 1) === c) : list;
}

// A resort as CityResortItem reads it.
function resortItem(req, r, distance) {
  return {
    id: r.id, icon: fileUrl(req, r.icon), name: r.name, english: r.english,
    latitude: r.lat, longitude: r.lon, itemClass: r.itemClass || 1, grade: r.grade,
    labels: r.labels, distance: distance || 0, lutuMap: !!r.map,
  };
}

function userItem(req, u) {
  return { id: u.id, username: u.username, password: u.password,
    headImagePath: fileUrl(req, u.headImagePath), realname: u.realname || '' };
}

function now() {
  const d = new Date(), p = n => String(n).padStart(2, '0');
  return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' +
    p(d.getHours()) + ':' + p(d.getMinutes()) + ':' + p(d.getSeconds());
}

// multipart/form-data, split by hand on the boundary: {fields, files: {name: {filename, data}}}
function parseMultipart(body, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  const out = { fields: {}, files: {} };
  if (!m) return out;
  const delim = Buffer.from('--' + (m[1] || m[2]));
  let pos = body.indexOf(delim);
  while (pos !== -1) {
    const start = pos + delim.length;
    if (body.slice(start, start + 2).toString() === '--') break;
    const next = body.indexOf(delim, start);
    if (next === -1) break;
    const part = body.slice(start + 2, next - 2);   // skip CRLF after the delimiter and before the next
    const headEnd = part.indexOf('\r\n\r\n');
    const head = part.slice(0, headEnd).toString('utf8');
    const data = part.slice(headEnd + 4);
    const name = /name="([^"]*)"/i.exec(head);
    const filename = /filename="([^"]*)"/i.exec(head);
    if (name && filename) out.files[name[1]] = { filename: filename[1], data };
    else if (name) out.fields[name[1]] = data.toString('utf8');
    pos = next;
  }
  return out;
}

// ---- the calls ---------------------------------------------------------------------------------
// Each handler gets (req, q = query parameters, body = parsed JSON body, raw = body bytes) and
// returns [status, reply]; reply undefined means no body.
const routes = {
  // users
  'POST user/login': (req, q, b) => {
    const u = users.find(x => x.username === b.username && x.password === b.password);
    return u ? [200, userItem(req, u)] : [401];
  },
  'POST user/identifyCode': (req, q, b) => {
    if (!b.mobile) return [200, { status: '0', identifyCode: '' }];
    codes[b.mobile] = String(Math.floor(100000 + Math.random() * 900000));
    return [200, { status: '1', identifyCode: codes[b.mobile] }];
  },
  'POST user/regist': (req, q, b) => {
    if (!b.username || !b.password || users.some(u => u.username === b.username)) return [409];
    const u = { id: nextUserId++, username: b.username, password: b.password, realname: '', headImagePath: '' };
    users.push(u);
    return [200, userItem(req, u)];
  },
  'POST user/yid': (req, q, b) => {
    const u = users.find(x => x.username === b.username);
    return [200, u ? { status: '1', id: u.id } : { status: '0' }];
  },
  'POST user/updateInfo': (req, q, b) => {
    const u = findUser(b.userId);
    if (!u) return [200, { status: '0' }];
    ['password', 'realname', 'headImagePath'].forEach(k => { if (b[k] !== undefined) u[k] = b[k]; });
    return [200, { status: '1' }];
  },
  'POST file/upload': (req, q, b, raw) => {
    const form = parseMultipart(raw, req.headers['content-type']);
    const file = form.files.file || Object.values(form.files)[0];
    if (!file) return [200, { status: '0', data: [] }];
    const name = 'upload_' + (nextUpload++) + '_' + path.basename(file.filename).replace(/[^\w.-]/g, '_');
    uploads[name] = { type: form.fields.type, data: file.data };
    return [200, { status: '1', data: [fileUrl(req, name)] }];
  },

  // home, cities and search
  'GET main/lt_home': (req) => [200, { success: 1, data: {
    hotCity: seed.hotCities.map(findArea).map(a => ({ id: a.id, name: a.name, icon: fileUrl(req, a.icon) })),
    hotResort: seed.hotResorts.map(findResort).map(r => ({ id: r.id, name: r.name, icon: fileUrl(req, r.icon) })),
  } }],
  'GET resort/class': (req, q) => {
    const ids = areaTree(q.areaid);
    const list = byItemClass(resorts.filter(r => ids.includes(String(r.area))), q.itemclass);
    return [200, page(list, q.pageNum, q.pageSize).map(r => resortItem(req, r))];
  },
  'GET resort/search/class': (req, q, b, raw) => {
    // without a key parameter this is the older search for the word "class"
    if (q.key === undefined) return routes['GET resort/search/:key'](req, q, b, raw, 'class');
    const key = (q.key || '').toLowerCase();
    const list = byItemClass(resorts.filter(r => r.name.toLowerCase().includes(key) ||
      r.english.toLowerCase().includes(key)), q.itemclass);
    return [200, page(list, q.pageNum, q.pageSize).map(r => resortItem(req, r))];
  },
  'GET area/lt_countryList': (req, q) => [200, { success: 1,
    data: areas.filter(a => a.parent === 0 && a.cls === q.classification).map(a => ({ id: a.id, name: a.name })) }],
  'GET area/lt_cityList': (req, q) => {
    const data = {};
    children(q.countryId).forEach(a => {
      const letter = /^[A-Z]$/.test(a.letter) ? a.letter : '#';
      (data[letter] = data[letter] || []).push({ id: a.id, name: a.name });
    });
    return [200, { success: 1, data }];
  },

  // guide and gather tabs
  'GET main/lt_currentResort': (req, q) => {
    const lat = parseFloat(q.latitude), lon = parseFloat(q.longitude);
    let best = null, bestKm = CURRENT_RESORT_KM;
    if (!isNaN(lat) && !isNaN(lon)) {
      resorts.forEach(r => {
        const km = distanceKm(lat, lon, r.lat, r.lon);
        if (km <= bestKm) { best = r; bestKm = km; }
      });
    }
    return [200, best ? { success: 1, data: resortItem(req, best, Math.round(bestKm * 1000)) }
      : { success: 0, message: 'no resort nearby' }];
  },
  'GET attractions/:id': (req, q, b, raw, id) => {
    const r = findResort(id);
    return [200, (r && r.attractions || []).map(a => ({ id: a.id, name: a.name,
      latitude: String(a.lat), longitude: String(a.lon), soundurl: fileUrl(req, a.sound), type: a.type }))];
  },
  'GET resort/lt_getMapFromApp': (req, q) => {
    const r = findResort(q.resortid);
    if (!r || !r.map) return [200, { success: 0, message: 'no map' }];
    const item = it => {
      const pts = [];
      for (let i = 0; i + 1 < it.points.length; i += 2) {
        const g = bdToGcj(it.points[i], it.points[i + 1]);
        pts.push(+g[0].toFixed(7), +g[1].toFixed(7));
      }
      return { points: [pts], ext: { type: it.type, hard: '0' } };
    };
    const map = { version: 1, data: { paths: r.map.paths.map(item), backgrounds: r.map.backgrounds.map(item) } };
    return [200, { success: 1, data: { map: JSON.stringify(map) } }];
  },
  'GET partner/lt_nearby': (req, q) => {
    const lat = parseFloat(q.lat), lon = parseFloat(q.lon);
    if (findUser(q.userId) && !isNaN(lat) && !isNaN(lon)) {
      positions[q.userId] = { lat, lon, flag: parseInt(q.flag, 10) || 2 };
    }
    const mine = (friends[q.userId] || []).map(String);
    const data = [];
    Object.keys(positions).forEach(id => {
      const p = positions[id], u = findUser(id);
      if (!u || id === String(q.userId) || isNaN(lat) || isNaN(lon)) return;
      if (q.friend === '1' && !mine.includes(id)) return;
      if (distanceKm(lat, lon, p.lat, p.lon) > NEARBY_KM) return;
      data.push({ id: u.id, name: displayName(u), icon: fileUrl(req, u.headImagePath), lat: p.lat, lon: p.lon, flag: p.flag });
    });
    return [200, { success: 1, data }];
  },

  // friends and messages
  'GET friend/lt_addFriend': (req, q) => {
    const u = findUser(q.userId), f = findUser(q.friendUserId);
    if (!u || !f) return [200, { success: 0, message: '用户不存在' }];
    if (u === f) return [200, { success: 0, message: '不能添加自己为好友' }];
    const list = friends[u.id] = friends[u.id] || [];
    if (list.includes(f.id)) return [200, { success: 0, message: '已经是好友了' }];
    list.push(f.id);
    return [200, { success: 1 }];
  },
  'GET friend/lt_friends': (req, q) => [200, { success: 1,
    data: (friends[q.userId] || []).map(findUser).filter(Boolean)
      .map(f => ({ id: f.id, name: displayName(f), icon: fileUrl(req, f.headImagePath) })) }],
  'GET friend/lt_deleteFriend': (req, q) => {
    const list = friends[q.userId] || [];
    const i = list.findIndex(id => String(id) === String(q.friendUserId));
    if (i < 0) return [200, { success: 0, message: '不是好友' }];
    list.splice(i, 1);
    return [200, { success: 1 }];
  },
  'POST message/lt_addMessage': (req, q, b) => {
    const from = findUser(b.userId), to = findUser(b.toUserId);
    if (!from || !to) return [200, { success: 0, message: '用户不存在' }];
    if (!b.message) return [200, { success: 0, message: '消息为空' }];
    messages.push({ id: nextMessageId++, from: from.id, to: to.id, message: String(b.message), time: now() });
    return [200, { success: 1 }];
  },
  'GET message/lt_messages': (req, q) => {
    const mine = messages.filter(m => String(m.from) === String(q.userId) || String(m.to) === String(q.userId))
      .sort((a, b) => b.id - a.id);
    const start = Math.max(0, parseInt(q.startNum, 10) || 0);
    const size = Math.max(1, parseInt(q.pageSize, 10) || 10);
    const list = mine.slice(start, start + size).map(m => {
      const f = findUser(m.from) || {}, t = findUser(m.to) || {};
      return { id: String(m.id), fromUser: String(m.from), toUser: String(m.to),
        fromName: f.username ? displayName(f) : '', toName: t.username ? displayName(t) : '',
        fromIcon: fileUrl(req, f.headImagePath), toIcon: fileUrl(req, t.headImagePath),
        time: m.time, message: m.message };
    });
    return [200, { success: 1, data: { pageNum: Math.ceil(mine.length / size), list } }];
  },
  'GET message/lt_deleteMessage': (req, q) => {
    const i = messages.findIndex(m => String(m.id) === String(q.messageId) &&
      (String(m.from) === String(q.userId) || String(m.to) === String(q.userId)));
    if (i < 0) return [200, { success: 0, message: '消息不存在' }];
    messages.splice(i, 1);
    return [200, { success: 1 }];
  },

  // areas and resorts of the older screens
  'GET area/:id': (req, q, b, raw, id) => {
    const list = children(id);
    return [200, id === '0'
      ? list.map(a => ({ id: a.id, name: a.name, icon: fileUrl(req, a.icon), describe: a.describe || '' }))
      : list.map(a => ({ id: a.id, name: a.name }))];
  },
  'GET resort/detail/:id': (req, q, b, raw, id) => {
    const r = findResort(id);
    if (!r) return [404];
    const city = findArea(r.area) || {};
    return [200, { id: r.id, name: r.name, english: r.english, ticketprice1: r.price, discountprice: r.discount,
      address: r.address, introduce: r.introduce, telephone: r.telephone, worktime: r.worktime,
      latitude: coord(r.lat), longitude: coord(r.lon), bd_cityid: city.bd || 0, icon: fileUrl(req, r.icon),
      resortImages: (r.images || [r.icon]).map(f => ({ url: fileUrl(req, f) })) }];
  },
  'GET resort/search/:key': (req, q, b, raw, key) => {
    key = key.toLowerCase();
    return [200, resorts.filter(r => r.name.toLowerCase().includes(key) || r.english.toLowerCase().includes(key))
      .map(r => ({ id: r.id, name: r.name, icon: fileUrl(req, r.icon), english: r.english }))];
  },
  'GET resort/:id': (req, q, b, raw, id) => {
    const ids = areaTree(id);
    return [200, resorts.filter(r => ids.includes(String(r.area)))
      .map(r => ({ id: r.id, name: r.name, icon: fileUrl(req, r.icon), english: r.english }))];
  },
  'GET collect/getAllResort/:id': (req, q, b, raw, id) => [200, (collections[id] || []).map(findResort)
    .filter(Boolean).map(r => ({ id: r.id, name: r.name, address: r.address, icon: fileUrl(req, r.icon),
      longitude: coord(r.lon), latitude: coord(r.lat) }))],
  'POST collect': (req, q, b) => {
    const u = findUser(b.userid), r = findResort(b.resortid);
    if (!u || !r) return [200, { message: '收藏失败' }];
    const list = collections[u.id] = collections[u.id] || [];
    if (list.includes(r.id)) return [200, { message: '已经收藏过了' }];
    list.push(r.id);
    return [200, { message: '收藏成功' }];
  },
  'POST collect/delCollect': (req, q, b) => {
    const list = collections[b.userId] || [];
    const i = list.findIndex(id => String(id) === String(b.resortId));
    if (i < 0) return [404];
    list.splice(i, 1);
    return [200, { resortId: b.resortId }];
  },
};

// Finds the handler of "METHOD path" (path after /pelrenor/); ":x" matches one path segment.
function route(method, p) {
  p = p.replace(/\/+$/, '');
  if (routes[method + ' ' + p]) return [routes[method + ' ' + p]];
  for (const key of Object.keys(routes)) {
    const [m, pattern] = key.split(' ');
    if (m !== method || !pattern.includes(':')) continue;
    const re = new RegExp('^' + pattern.replace(/:\w+/, '([^/]+)') + '$');
    const hit = re.exec(p);
    if (hit) return [routes[key], decodeURIComponent(hit[1])];
  }
  return null;
}

const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.wav': 'audio/wav', '.mp3': 'audio/mpeg' };

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost'));
    const raw = Buffer.concat(chunks);
    const send = (status, reply) => {
      if (reply === undefined) { res.writeHead(status, { 'Content-Length': 0 }); res.end(); return; }
      res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(reply));
    };

    if (req.method === 'GET' && url.pathname.startsWith('/files/')) {
      const name = path.basename(decodeURIComponent(url.pathname.slice(7)));
      const type = TYPES[path.extname(name).toLowerCase()] || 'application/octet-stream';
      const data = uploads[name] ? uploads[name].data
        : fs.existsSync(path.join(FILES, name)) ? fs.readFileSync(path.join(FILES, name)) : null;
      if (!data) return send(404);
      res.writeHead(200, { 'Content-Type': type, 'Content-Length': data.length });
      return res.end(data);
    }
    if (!url.pathname.startsWith('/pelrenor/')) return send(404);
    const hit = route(req.method, url.pathname.slice('/pelrenor/'.length));
    if (!hit) return send(404);
    let body = {};
    const ctype = req.headers['content-type'] || '';
    if (ctype.startsWith('application/x-www-form-urlencoded')) {
      body = Object.fromEntries(new URLSearchParams(raw.toString('utf8')));
    } else if (raw.length && !ctype.startsWith('multipart/')) {
      try { body = JSON.parse(raw.toString('utf8')); } catch (e) { return send(400); }
    }
    const q = Object.fromEntries(url.searchParams);
    const [status, reply] = hit[0](req, q, body || {}, raw, hit[1]);
    send(status, reply);
  });
});

const port = parseInt(process.argv[2], 10) || 18080;
server.listen(port, '127.0.0.1', () => console.log('pelrenor stub server listening on http://127.0.0.1:' + port));
