// Seeds the backend stand-in's Parse classes from data/*.json on every start. Idempotent: each
// seeded object carries the seedKey of its entry (users their instanceId) and is created only when
// no object with that key exists, so changes made while the server runs are kept.
const fs = require('fs');
const path = require('path');
const { MASTER, passwordFor, usernameFor, findUserByInstanceId } = require('./lib');

const DATA_DIR = path.join(__dirname, 'data');

function load(name) {
  return JSON.parse(fs.readFileSync(path.join(DATA_DIR, name), 'utf8'));
}

/** Turns {"__type": "Date", "iso": ...} values of a seed entry into Dates. */
function decode(value) {
  if (value && value.__type === 'Date') return new Date(value.iso);
  return value;
}

async function existingBySeedKey(className) {
  const objects = await new Parse.Query(className).exists('seedKey').limit(10000).find(MASTER);
  return new Map(objects.map((o) => [o.get('seedKey'), o]));
}

/** Creates the entries of a class whose seedKey is not stored yet; returns seedKey -> object. */
async function seedClass(className, entries, toFields) {
  const existing = await existingBySeedKey(className);
  for (const entry of entries) {
    if (existing.has(entry.seedKey)) continue;
    const object = new Parse.Object(className);
    object.set('seedKey', entry.seedKey);
    object.set(await toFields(entry));
    existing.set(entry.seedKey, await object.save(null, MASTER));
  }
  return existing;
}

async function seedUsers(users) {
  const byInstance = new Map();
  for (const entry of users) {
    let user = await findUserByInstanceId(entry.instanceId);
    if (!user) {
      user = new Parse.User();
      user.set('username', usernameFor(entry.instanceId));
      user.set('password', passwordFor(entry.instanceId));
      for (const [key, value] of Object.entries(entry)) user.set(key, decode(value));
      user.set('auth0_userId', 'auth0|' + entry.instanceId);
      await user.signUp(null, MASTER);
    }
    byInstance.set(entry.instanceId, user);
  }
  return byInstance;
}

async function seed() {
  const { platforms } = load('config.json');
  const configs = await new Parse.Query('MobileConfig').limit(100).find(MASTER);
  for (const entry of platforms) {
    if (configs.some((c) => c.get('platform') === entry.platform)) continue;
    await new Parse.Object('MobileConfig').save(entry, MASTER);
  }

  const { locations, campaigns, tasks } = load('campaigns.json');
  const locationByKey = await seedClass('Location', locations, (l) => ({
    name: l.name, address: l.address, city: l.city, coordinates: new Parse.GeoPoint(l.latitude, l.longitude),
  }));
  const campaignByKey = await seedClass('Campaign', campaigns, (c) => {
    // expiresAt is a Date column in parse-server's PostgreSQL adapter: the seconds go under another name.
    const { seedKey, expiresAt, ...fields } = c;
    return { ...fields, expiresAtSeconds: expiresAt };
  });
  const taskByKey = await seedClass('Task', tasks.map((t, order) => ({ ...t, order })), (t) => ({
    kind: t.kind, order: t.order, campaign: campaignByKey.get(t.campaign),
    ...(t.location ? { location: locationByKey.get(t.location) } : {}),
  }));

  const { offerwallTasks, watchTasks } = load('offerwalls.json');
  await seedClass('OfferwallTask', offerwallTasks, ({ seedKey, ...fields }) => fields);
  await seedClass('WatchTask', watchTasks, ({ seedKey, ...fields }) => fields);

  const { users, withdrawals, completedTasks, thirdPartyTasks, photos } = load('users.json');
  const userByInstance = await seedUsers(users);
  await seedClass('Withdrawal', withdrawals, ({ seedKey, instanceId, createdAt, processedAt, erroredAt, ...fields }) => ({
    ...fields,
    user: userByInstance.get(instanceId),
    submittedAt: new Date(createdAt),
    ...(processedAt ? { processedAt: new Date(processedAt) } : {}),
    ...(erroredAt ? { erroredAt: new Date(erroredAt) } : {}),
  }));
  await seedClass('CompletedTask', completedTasks, (c) => {
    const task = taskByKey.get(c.task);
    const location = c.location ? locationByKey.get(c.location) : task.get('location');
    return {
      user: userByInstance.get(c.instanceId), task, campaign: task.get('campaign'), location,
      answers: c.answers,
      ...(c.acceptedAt ? { acceptedAt: new Date(c.acceptedAt) } : {}),
      ...(c.rejectedAt ? { rejectedAt: new Date(c.rejectedAt) } : {}),
    };
  });
  await seedClass('ThirdPartyCompletion', thirdPartyTasks, ({ seedKey, instanceId, createdAt, id, ...fields }) => ({
    ...fields, completedAt: createdAt, offerId: id, user: userByInstance.get(instanceId),
  }));

  await seedClass('Photo', photos, ({ seedKey, instanceId, ...fields }) => ({ ...fields, user: userByInstance.get(instanceId) }));

  const { gifs } = load('giphy.json');
  await seedClass('GiphyGif', gifs, ({ seedKey, id, ...fields }) => ({ ...fields, giphyId: id }));
  const { offers } = load('clicksmob.json');
  await seedClass('ClicksmobOffer', offers, ({ seedKey, ...fields }) => fields);

  const twitter = load('twitter.json');
  await seedClass('TwitterUser', twitter.users, ({ seedKey, id, access_token, access_token_secret, created_at, default: isDefault, ...fields }) => ({
    ...fields, twitterId: id, accountCreatedAt: new Date(created_at), isDefault: isDefault === true,
  }));
  await seedClass('TwitterAccessToken', twitter.users.map((u) => ({ ...u, seedKey: 'token-' + u.seedKey })), (u) => ({
    token: u.access_token, secret: u.access_token_secret, twitterId: u.id,
  }));
}

module.exports = { seed };
