// Stands in for Twitter's REST API 1.1 and OAuth 1.0a endpoints, the calls twitter4j makes for the
// app's SocialManager (mounted at /twitter). Signatures are not checked: the consumer key and the
// oauth_token of the Authorization header identify the app and the user. Accounts, tokens, media
// and statuses live in Parse classes (TwitterUser, TwitterAccessToken, TwitterRequestToken,
// TwitterMedia, TwitterStatus); seed.js fills the accounts from data/twitter.json.
const crypto = require('crypto');
const express = require('express');
const { MASTER } = require('./lib');

const CONSUMER_KEY = process.env.TWITTER_CONSUMER_KEY || 'twitter-local-consumer-key';
const MAX_STATUS_LENGTH = 280;
let lastId = 0;

class TwitterError extends Error {
  constructor(status, code, message) {
    super(message);
    Object.assign(this, { status, code });
  }
}

/** Snowflake-like ids, increasing, below 2^53. */
function nextId() {
  lastId = Math.max(lastId + 1, Date.now() * 1000);
  return lastId;
}

function randomToken(bytes = 16) {
  return crypto.randomBytes(bytes).toString('hex');
}

/** Twitter's date form, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
function twitterDate(date) {
  const [, day, dayOfMonth, month, year, time] = date.toUTCString().match(/^(\w+), (\d+) (\w+) (\d+) (\S+) GMT$/);
  return `${day} ${month} ${dayOfMonth} ${time} +0000 ${year}`;
}

function oauthParams(req) {
  const header = req.get('authorization') || '';
  const params = {};
  if (!header.startsWith('OAuth ')) return params;
  for (const pair of header.slice(6).split(',')) {
    const match = pair.trim().match(/^([^=]+)="?([^"]*)"?$/);
    if (match) params[decodeURIComponent(match[1])] = decodeURIComponent(match[2]);
  }
  return params;
}

function checkConsumer(oauth) {
  if (oauth.oauth_consumer_key !== CONSUMER_KEY) throw new TwitterError(401, 32, 'Could not authenticate you.');
}

function form(res, values) {
  res.type('application/x-www-form-urlencoded').send(new URLSearchParams(values).toString());
}

async function findOne(className, key, value) {
  return new Parse.Query(className).equalTo(key, value).first(MASTER);
}

/** The Twitter account the request's access token belongs to. */
async function authenticatedAccount(req) {
  const oauth = oauthParams(req);
  checkConsumer(oauth);
  const token = oauth.oauth_token && await findOne('TwitterAccessToken', 'token', oauth.oauth_token);
  const account = token && await findOne('TwitterUser', 'twitterId', token.get('twitterId'));
  if (!account) throw new TwitterError(401, 89, 'Invalid or expired token.');
  return account;
}

async function userJson(account) {
  const statuses = await new Parse.Query('TwitterStatus').equalTo('twitterId', account.get('twitterId')).count(MASTER);
  const id = account.get('twitterId');
  return {
    id, id_str: String(id), name: account.get('name'), screen_name: account.get('screen_name'),
    location: account.get('location') || '', description: account.get('description') || '', url: null,
    protected: false, verified: false, followers_count: account.get('followers_count') || 0,
    friends_count: account.get('friends_count') || 0, listed_count: 0, favourites_count: 0,
    statuses_count: statuses, created_at: twitterDate(account.get('accountCreatedAt')), utc_offset: null,
    time_zone: null, geo_enabled: false, lang: 'en',
    profile_image_url: `http://127.0.0.1:1337/twitter/profile/${id}.png`,
    profile_image_url_https: `http://127.0.0.1:1337/twitter/profile/${id}.png`,
  };
}

function mediaEntity(media) {
  const id = media.get('mediaId');
  const size = (resize) => ({ w: media.get('width') || 0, h: media.get('height') || 0, resize });
  return {
    id, id_str: String(id), indices: [0, 0], type: 'photo',
    media_url: `http://127.0.0.1:1337/twitter/media/${id}`, media_url_https: `http://127.0.0.1:1337/twitter/media/${id}`,
    url: `http://127.0.0.1:1337/twitter/m/${id}`, display_url: `127.0.0.1/m/${id}`,
    expanded_url: `http://127.0.0.1:1337/twitter/m/${id}`,
    sizes: { thumb: size('crop'), small: size('fit'), medium: size('fit'), large: size('fit') },
  };
}

/** Width, height and type of a PNG, GIF or JPEG image from its bytes. */
function imageInfo(bytes) {
  if (bytes.length > 24 && bytes.readUInt32BE(0) === 0x89504e47) {
    return { image_type: 'image/png', w: bytes.readUInt32BE(16), h: bytes.readUInt32BE(20) };
  }
  if (bytes.length > 10 && bytes.toString('ascii', 0, 3) === 'GIF') {
    return { image_type: 'image/gif', w: bytes.readUInt16LE(6), h: bytes.readUInt16LE(8) };
  }
  if (bytes.length > 4 && bytes[0] === 0xff && bytes[1] === 0xd8) {
    for (let i = 2; i + 9 < bytes.length;) {
      if (bytes[i] !== 0xff) break;
      const marker = bytes[i + 1];
      if (marker >= 0xc0 && marker <= 0xc3) {
        return { image_type: 'image/jpeg', w: bytes.readUInt16BE(i + 7), h: bytes.readUInt16BE(i + 5) };
      }
      i += 2 + bytes.readUInt16BE(i + 2);
    }
  }
  return null;
}

/** The bytes of the multipart part named `name`, or null. */
function multipartPart(req, name) {
  const match = (req.get('content-type') || '').match(/boundary="?([^";]+)"?/);
  if (!match || !Buffer.isBuffer(req.body)) return null;
  const boundary = Buffer.from('--' + match[1]);
  let start = req.body.indexOf(boundary);
  while (start >= 0) {
    const next = req.body.indexOf(boundary, start + boundary.length);
    if (next < 0) break;
    const part = req.body.subarray(start + boundary.length + 2, next - 2);
    const headerEnd = part.indexOf('\r\n\r\n');
    const headers = part.subarray(0, headerEnd).toString('utf8');
    if (headerEnd >= 0 && new RegExp(`name="${name}"`).test(headers)) return part.subarray(headerEnd + 4);
    start = next;
  }
  return null;
}

function router() {
  const r = express.Router();
  r.use(express.urlencoded({ extended: false }));
  r.use(express.raw({ type: 'multipart/form-data', limit: '10mb' }));

  r.post('/oauth/request_token', async (req, res) => {
    const oauth = oauthParams(req);
    checkConsumer(oauth);
    const token = randomToken();
    const secret = randomToken();
    await new Parse.Object('TwitterRequestToken').save({
      token, secret, callback: oauth.oauth_callback || (req.body || {}).oauth_callback || 'oob', verifier: randomToken(8),
    }, MASTER);
    form(res, { oauth_token: token, oauth_token_secret: secret, oauth_callback_confirmed: 'true' });
  });

  // The user's consent: signs in the account named by screen_name (default: the seeded default
  // account) and sends the verifier to the callback, as Twitter's authorize page does.
  r.get('/oauth/authorize', async (req, res) => {
    const requestToken = await findOne('TwitterRequestToken', 'token', String(req.query.oauth_token || ''));
    if (!requestToken) throw new TwitterError(401, 89, 'Invalid or expired token.');
    const account = req.query.screen_name
      ? await findOne('TwitterUser', 'screen_name', String(req.query.screen_name))
      : await findOne('TwitterUser', 'isDefault', true);
    if (!account) throw new TwitterError(404, 50, 'User not found.');
    await requestToken.save({ twitterId: account.get('twitterId') }, MASTER);
    const verifier = requestToken.get('verifier');
    const callback = requestToken.get('callback');
    if (callback === 'oob') return res.json({ oauth_token: requestToken.get('token'), oauth_verifier: verifier });
    const url = new URL(callback);
    url.searchParams.set('oauth_token', requestToken.get('token'));
    url.searchParams.set('oauth_verifier', verifier);
    res.redirect(302, url.toString());
  });

  r.post('/oauth/access_token', async (req, res) => {
    const oauth = oauthParams(req);
    checkConsumer(oauth);
    const verifier = oauth.oauth_verifier || req.body.oauth_verifier;
    const requestToken = oauth.oauth_token && await findOne('TwitterRequestToken', 'token', oauth.oauth_token);
    if (!requestToken || !requestToken.get('twitterId') || requestToken.get('verifier') !== verifier) {
      throw new TwitterError(401, 89, 'Invalid or expired token.');
    }
    const account = await findOne('TwitterUser', 'twitterId', requestToken.get('twitterId'));
    const token = `${account.get('twitterId')}-${randomToken()}`;
    const secret = randomToken();
    await new Parse.Object('TwitterAccessToken').save({ token, secret, twitterId: account.get('twitterId') }, MASTER);
    await requestToken.destroy(MASTER);
    form(res, { oauth_token: token, oauth_token_secret: secret, user_id: String(account.get('twitterId')),
      screen_name: account.get('screen_name') });
  });

  r.get('/1.1/account/verify_credentials.json', async (req, res) => {
    res.json(await userJson(await authenticatedAccount(req)));
  });

  r.post('/1.1/media/upload.json', async (req, res) => {
    const account = await authenticatedAccount(req);
    const bytes = multipartPart(req, 'media');
    if (!bytes || !bytes.length) throw new TwitterError(400, 38, 'media parameter is missing.');
    const info = imageInfo(bytes);
    if (!info) throw new TwitterError(400, 324, 'Unsupported media type.');
    const mediaId = nextId();
    await new Parse.Object('TwitterMedia').save({
      mediaId, twitterId: account.get('twitterId'), size: bytes.length, width: info.w, height: info.h,
      imageType: info.image_type, md5: crypto.createHash('md5').update(bytes).digest('hex'),
    }, MASTER);
    res.json({ media_id: mediaId, media_id_string: String(mediaId), size: bytes.length, expires_after_secs: 86400, image: info });
  });

  r.post('/1.1/statuses/update.json', async (req, res) => {
    const account = await authenticatedAccount(req);
    const text = String(req.body.status || '').trim();
    const mediaIds = String(req.body.media_ids || '').split(',').filter(Boolean).map(Number);
    if (!text && !mediaIds.length) throw new TwitterError(400, 170, 'Missing required parameter: status.');
    if ([...text].length > MAX_STATUS_LENGTH) throw new TwitterError(403, 186, 'Tweet needs to be a bit shorter.');
    const twitterId = account.get('twitterId');
    const media = mediaIds.length
      ? await new Parse.Query('TwitterMedia').containedIn('mediaId', mediaIds).equalTo('twitterId', twitterId).find(MASTER)
      : [];
    if (media.length !== new Set(mediaIds).size) throw new TwitterError(400, 324, 'The media_ids param is invalid.');
    if (text && await new Parse.Query('TwitterStatus').equalTo('twitterId', twitterId).equalTo('text', text).first(MASTER)) {
      throw new TwitterError(403, 187, 'Status is a duplicate.');
    }
    const id = nextId();
    const status = await new Parse.Object('TwitterStatus').save({ statusId: id, twitterId, text, mediaIds }, MASTER);
    const entities = { hashtags: [], symbols: [], urls: [], user_mentions: [] };
    if (media.length) entities.media = media.map(mediaEntity);
    res.json({
      created_at: twitterDate(status.createdAt), id, id_str: String(id), text, truncated: false,
      source: 'Priratix', entities, ...(media.length ? { extended_entities: { media: entities.media } } : {}),
      user: await userJson(account), retweet_count: 0, favorite_count: 0, favorited: false, retweeted: false,
      lang: 'en',
    });
  });

  r.use((req, res) => res.status(404).json({ errors: [{ code: 34, message: 'Sorry, that page does not exist.' }] }));
  // eslint-disable-next-line no-unused-vars
  r.use((err, req, res, next) => {
    if (!(err instanceof TwitterError)) console.error(err);
    const status = err instanceof TwitterError ? err.status : 500;
    res.status(status).json({ errors: [{ code: err.code || 131, message: err.message }] });
  });
  return r;
}

module.exports = { router };
