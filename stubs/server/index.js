// Backend stand-in for the Priratix app (stubs/server): stands in for the app's Parse backend
// (the real parse-server on PostgreSQL/PostGIS at /parse, cloud code in cloud/main.js), the app's
// own REST API (PriratixAPI: /user/become, /config, /tasks/*, /me, /user/withdrawal,
// /devicefingerprint, /api/metrics/network, /clicksmob/offers, /daily_pulse), Giphy's trending
// call (/giphy/v1/gifs/trending) and the Twitter REST and OAuth calls twitter4j makes (/twitter,
// twitter.js). One Node process on 127.0.0.1:1337. Every answer is computed from the Parse classes,
// which seed.js fills from data/*.json on start.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const HOST = process.env.HOST || '127.0.0.1';
const PORT = Number(process.env.PORT || 1337);
const APP_ID = process.env.PARSE_APP_ID || 'priratix-local';
const CLIENT_KEY = process.env.PARSE_CLIENT_KEY || 'priratix-client-key';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'priratix-master-key';
const GIPHY_API_KEY = process.env.GIPHY_API_KEY || 'giphy-local-key';
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://parse:parsepw@127.0.0.1:5432/priratix';
process.env.PARSE_MASTER_KEY = MASTER_KEY;

const WITHDRAWAL_PAYOUT_DAYS = 7;
const DEFAULT_WORK_RADIUS_MILES = 25;
const GIPHY_RATINGS = ['y', 'g', 'pg', 'pg-13', 'r'];

function httpError(status, message) {
  return Object.assign(new Error(message), { status });
}

function number(value, name, { required = false, min = -Infinity, max = Infinity } = {}) {
  if (value === undefined || value === '') {
    if (required) throw httpError(400, name + ' is required');
    return undefined;
  }
  const n = Number(value);
  if (!Number.isFinite(n) || n < min || n > max) throw httpError(400, name + ' is not a valid number');
  return n;
}

async function main() {
  const t0 = Date.now();
  const parseServer = new ParseServer({
    databaseURI: DATABASE_URI,
    appId: APP_ID,
    masterKey: MASTER_KEY,
    clientKey: CLIENT_KEY,
    serverURL: `http://${HOST}:${PORT}/parse`,
    publicServerURL: `http://${HOST}:${PORT}/parse`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'uploads' }),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  });
  await parseServer.start();
  // parse-server has now set up the global Parse SDK the modules below use.
  const lib = require('./lib');
  const { MASTER } = lib;
  const { seed } = require('./seed');
  const twitter = require('./twitter');

  const app = express();
  let seeded = null;
  // Until seeding is done, everything but Parse's own API (which seeding uses) waits, health included.
  app.use((req, res, next) => {
    if (req.path.startsWith('/parse/') && req.path !== '/parse/health') return next();
    seeded.then(() => next(), next);
  });
  app.use('/parse', parseServer.app);

  const api = express.Router();
  api.use(express.json({ limit: '5mb' }));

  /** The signed-in user of a request, from the X-Parse-Session-Token header, or null. */
  async function sessionUser(req) {
    const token = req.get('X-Parse-Session-Token');
    if (!token) return null;
    const session = await new Parse.Query('_Session').equalTo('sessionToken', token).include('user').first(MASTER);
    if (!session || !session.get('user')) return null;
    const expiresAt = session.get('expiresAt');
    if (expiresAt && expiresAt.getTime() < Date.now()) return null;
    return session.get('user');
  }

  async function requireUser(req) {
    const user = await sessionUser(req);
    if (!user) throw httpError(401, 'A valid X-Parse-Session-Token is required');
    if (user.get('disabled') === true) throw httpError(403, 'This account has been disabled');
    return user;
  }

  api.get('/user/become/:instanceId', async (req, res) => {
    const instanceId = req.params.instanceId.trim();
    if (!instanceId) throw httpError(400, 'instance id is required');
    const existing = await lib.findUserByInstanceId(instanceId);
    if (existing && existing.get('disabled') === true) throw httpError(403, 'This account has been disabled');
    const username = lib.usernameFor(instanceId);
    const password = lib.passwordFor(instanceId);
    if (!existing) {
      // The Parse user kept for this instance, then the fields only the server sets.
      const user = new Parse.User();
      user.set({ username, password });
      try {
        await user.signUp();
        await user.save({ instanceId, auth0_userId: 'auth0|' + user.id, rewardsBalance: 0, rewardsEarned: 0, rewardsPending: 0,
          referralCode: instanceId.replace(/[^A-Za-z0-9]/g, '').slice(0, 6).toUpperCase() + user.id.slice(0, 4) }, MASTER);
      } catch (e) {
        if (e.code !== Parse.Error.USERNAME_TAKEN) throw e; // created meanwhile by a parallel call
      }
    }
    const user = await Parse.User.logIn(username, password);
    res.json({ token: user.getSessionToken() });
  });

  api.get('/config', async (req, res) => {
    const platform = String(req.query.platform || '').toLowerCase();
    if (!platform) throw httpError(400, 'platform is required');
    const build = number(req.query.build_number, 'build_number', { min: 0 });
    const stored = await new Parse.Query('MobileConfig').equalTo('platform', platform).first(MASTER);
    if (!stored) throw httpError(404, 'No mobile config for platform ' + platform);
    const config = { ...stored.get('config') };
    // An old build must upgrade; the network config travels as a JSON string, as MobileConfig parses it.
    config.shouldForceUpgrade = build !== undefined && build < (stored.get('minBuildNumber') || 0);
    if (Array.isArray(config.video_network_config)) {
      config.video_network_config = JSON.stringify(config.video_network_config);
    }
    res.json(config);
  });

  api.get('/tasks/play', async (req, res) => {
    const tasks = await lib.openTasks('play', await sessionUser(req));
    res.json(tasks.map(lib.taskJson));
  });

  api.get('/tasks/work', async (req, res) => {
    const latitude = number(req.query.latitude, 'latitude', { required: true, min: -90, max: 90 });
    const longitude = number(req.query.longitude, 'longitude', { required: true, min: -180, max: 180 });
    const radius = number(req.query.radius, 'radius', { min: 0 }) ?? DEFAULT_WORK_RADIUS_MILES;
    const tasks = await lib.nearbyWorkTasks(await sessionUser(req), latitude, longitude, radius);
    res.json(tasks.map(lib.taskJson));
  });

  api.get('/tasks/offerwall', async (req, res) => {
    // Only the offerwalls the Android config lists, in its virtualOfferOrder.
    const [walls, config] = await Promise.all([
      new Parse.Query('OfferwallTask').limit(1000).find(MASTER),
      new Parse.Query('MobileConfig').equalTo('platform', 'android').first(MASTER),
    ]);
    const order = (config && config.get('config').virtualOfferOrder) || [];
    const listed = walls.filter((w) => order.includes(w.get('name')));
    listed.sort((a, b) => order.indexOf(a.get('name')) - order.indexOf(b.get('name')));
    res.json(listed.map((w) => {
      const { objectId, seedKey, createdAt, updatedAt, ACL, ...fields } = w.toJSON();
      return { ...fields, parseId: objectId };
    }));
  });

  api.get('/tasks/watch', async (req, res) => {
    const tasks = await new Parse.Query('WatchTask').ascending('order').limit(1000).find(MASTER);
    res.json(tasks.map((t) => {
      const { objectId, seedKey, createdAt, updatedAt, ACL, order, ...fields } = t.toJSON();
      return fields;
    }));
  });

  api.get('/me', async (req, res) => {
    const user = await requireUser(req);
    await user.fetch(MASTER);
    const first = user.get('firstName');
    const last = user.get('lastName');
    res.json({
      id: user.id,
      first_name: first,
      last_name: last,
      full_name: [first, last].filter(Boolean).join(' ') || null,
      email: user.get('email'),
      paypal_email: user.get('payPalEmail'),
      gender: user.get('gender'),
      marital_status: user.get('marital'),
      education: user.get('education'),
      income: user.get('currentAnnualIncome'),
      kids: user.get('kids') === true,
      ebt_participant: user.get('EBTParticipant') === true,
      rewards_balance: user.get('rewardsBalance') || 0,
      rewards_earned: user.get('rewardsEarned') || 0,
      rewards_pending: user.get('rewardsPending') || 0,
      tags: user.get('tags') || [],
    });
  });

  api.get('/user/withdrawal', async (req, res) => {
    const user = await requireUser(req);
    const offset = number(req.query.offset, 'offset', { min: 0 }) ?? 0;
    const limit = number(req.query.limit, 'limit', { min: 1, max: 100 }) ?? 20;
    const withdrawals = await new Parse.Query('Withdrawal').equalTo('user', user).descending('submittedAt')
      .skip(Math.floor(offset)).limit(Math.floor(limit)).find(MASTER);
    res.json(withdrawals.map((w) => {
      const submittedAt = w.get('submittedAt');
      const pending = !w.get('processedAt') && !w.get('erroredAt');
      const payDay = submittedAt.getTime() + WITHDRAWAL_PAYOUT_DAYS * 86400000;
      const iso = (d) => (d ? d.toISOString() : null);
      return {
        id: w.id,
        paymentTransactionId: w.get('paymentTransactionId') || null,
        paymentType: w.get('paymentType'),
        paymentAccountID: w.get('paymentAccountID'),
        paymentAccountEmail: w.get('paymentAccountEmail'),
        amount: w.get('amount'),
        createdAt: iso(submittedAt),
        processedAt: iso(w.get('processedAt')),
        erroredAt: iso(w.get('erroredAt')),
        errorReason: w.get('errorReason') || null,
        daysUntilPaid: pending ? Math.max(0, Math.ceil((payDay - Date.now()) / 86400000)) : 0,
      };
    }));
  });

  /** Stores a JSON report the app posts, with the signed-in user if there is one. */
  function storeReport(className) {
    return async (req, res) => {
      if (!req.body || typeof req.body !== 'object' || Array.isArray(req.body) || !Object.keys(req.body).length) {
        throw httpError(400, 'A JSON object body is required');
      }
      const report = new Parse.Object(className);
      report.set('report', req.body);
      const user = await sessionUser(req);
      if (user) report.set('user', user);
      await report.save(null, MASTER);
      res.json({ status: 'ok', id: report.id });
    };
  }
  api.post('/devicefingerprint', storeReport('DeviceFingerprint'));
  api.post('/api/metrics/network', storeReport('DeviceNetworkMetrics'));

  api.get('/clicksmob/offers', async (req, res) => {
    const platform = String(req.query.platform || '').toLowerCase();
    const idfa = String(req.query.idfa || '');
    if (!platform) throw httpError(400, 'platform is required');
    if (!idfa) throw httpError(400, 'idfa is required');
    const offers = await new Parse.Query('ClicksmobOffer').equalTo('platform', platform).descending('payout')
      .limit(1000).find(MASTER);
    res.json({
      platform,
      count: offers.length,
      offers: offers.map((o) => ({
        offer_id: o.get('offer_id'),
        name: o.get('name'),
        description: o.get('description'),
        payout: o.get('payout'),
        icon_url: o.get('icon_url'),
        countries: o.get('countries'),
        tracking_url: o.get('click_url') + '?idfa=' + encodeURIComponent(idfa),
      })),
    });
  });

  api.get('/daily_pulse/:campaignId/results', async (req, res) => {
    const campaign = await new Parse.Query('Campaign').get(req.params.campaignId, MASTER).catch(() => null);
    if (!campaign) throw httpError(404, 'No campaign ' + req.params.campaignId);
    const completions = await new Parse.Query('CompletedTask').equalTo('campaign', campaign).exists('answers')
      .limit(10000).find(MASTER);
    const results = (campaign.get('questions') || []).map((q) => {
      const counts = {};
      for (const completion of completions) {
        const answer = completion.get('answers')[q.objectId];
        if (!answer) continue;
        const value = answer.dependencyAnswer ?? answer.answers ?? answer.stringAnswer
          ?? (answer.regularPrice ?? answer.number);
        if (value === undefined || value === null) continue;
        counts[value] = (counts[value] || 0) + 1;
      }
      const answered = Object.values(counts).reduce((a, b) => a + b, 0);
      return { questionId: q.objectId, prompt: q.prompt, className: q.className, answered, counts };
    });
    res.json({ campaignId: campaign.id, campaign: lib.campaignMap(campaign), responses: completions.length, results });
  });

  api.get('/giphy/v1/gifs/trending', async (req, res) => {
    if (req.query.api_key !== GIPHY_API_KEY) {
      return res.status(403).json({ data: [], meta: { status: 403, msg: 'Invalid authentication credentials' } });
    }
    const limit = number(req.query.limit, 'limit', { min: 1, max: 100 }) ?? 25;
    const offset = number(req.query.offset, 'offset', { min: 0 }) ?? 0;
    const rating = String(req.query.rating || 'r').toLowerCase();
    const allowed = GIPHY_RATINGS.slice(0, GIPHY_RATINGS.indexOf(rating) + 1);
    if (!allowed.length) throw httpError(400, 'unknown rating ' + rating);
    const query = new Parse.Query('GiphyGif').containedIn('rating', allowed);
    const [total, gifs] = await Promise.all([
      query.count(MASTER),
      query.ascending('trendingRank').skip(Math.floor(offset)).limit(Math.floor(limit)).find(MASTER),
    ]);
    res.json({
      data: gifs.map((g) => ({ type: g.get('type'), id: g.get('giphyId'), title: g.get('title'), rating: g.get('rating'),
        images: g.get('images') })),
      pagination: { total_count: total, count: gifs.length, offset: Math.floor(offset) },
      meta: { status: 200, msg: 'OK' },
    });
  });

  app.use(api);
  app.use('/twitter', twitter.router());

  app.use((req, res) => res.status(404).json({ error: 'Not found: ' + req.method + ' ' + req.path }));
  // eslint-disable-next-line no-unused-vars
  app.use((err, req, res, next) => {
    if (!err.status && !(err instanceof Parse.Error)) console.error(err);
    res.status(err.status || 500).json({ error: err.message, ...(err.code ? { code: err.code } : {}) });
  });

  await new Promise((resolve) => app.listen(PORT, HOST, resolve));
  seeded = seed();
  await seeded;
  console.log(`backend stand-in ready on http://${HOST}:${PORT} (Parse at /parse) in ${Date.now() - t0} ms`);
}

main().catch((err) => {
  console.error('backend stand-in failed to start', err);
  process.exit(1);
});
