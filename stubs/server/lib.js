// Shared helpers of the backend stand-in (index.js, twitter.js, seed.js and cloud/main.js): the
// task queries and the JSON forms the app's model classes read. Uses the global Parse SDK that
// parse-server sets up.
const crypto = require('crypto');

const MASTER = { useMasterKey: true };
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'priratix-master-key';
const EARTH_RADIUS_MILES = 3958.8;

/** The password the server keeps for the Parse user of an instance id (never sent to a client). */
function passwordFor(instanceId) {
  return crypto.createHmac('sha256', MASTER_KEY).update('instance:' + instanceId).digest('hex');
}

function usernameFor(instanceId) {
  return 'instance-' + instanceId;
}

function findUserByInstanceId(instanceId) {
  return new Parse.Query(Parse.User).equalTo('instanceId', instanceId).first(MASTER);
}

/** Seconds since the epoch (Campaign.expiresAtSeconds) to the ISO form Gson's date format reads. */
function isoFromSeconds(seconds) {
  return typeof seconds === 'number' ? new Date(seconds * 1000).toISOString() : null;
}

function isExpired(campaign) {
  const expiresAt = campaign.get('expiresAtSeconds');
  return typeof expiresAt === 'number' && expiresAt > 0 && expiresAt * 1000 < Date.now();
}

function distanceMiles(lat1, lon1, lat2, lon2) {
  const rad = (d) => (d * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2
    + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lon2 - lon1) / 2) ** 2;
  return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
}

/** Ids of the tasks the user has completed (a completed task leaves the user's lists). */
async function completedTaskIds(user) {
  if (!user) return new Set();
  const done = await new Parse.Query('CompletedTask').equalTo('user', user).limit(10000).find(MASTER);
  return new Set(done.filter((c) => c.get('task')).map((c) => c.get('task').id));
}

/** Open tasks of a kind ("play" or "work"): campaign not expired, not completed by the user. */
async function openTasks(kind, user, locationQuery) {
  const query = new Parse.Query('Task').equalTo('kind', kind).include('campaign').include('location')
    .ascending('order').limit(1000);
  if (locationQuery) query.matchesQuery('location', locationQuery);
  const [tasks, done] = await Promise.all([query.find(MASTER), completedTaskIds(user)]);
  return tasks.filter((t) => t.get('campaign') && !isExpired(t.get('campaign')) && !done.has(t.id));
}

/** Open work tasks within radiusMiles of a point, nearest first. */
async function nearbyWorkTasks(user, latitude, longitude, radiusMiles) {
  const point = new Parse.GeoPoint(latitude, longitude);
  const near = new Parse.Query('Location').withinMiles('coordinates', point, radiusMiles, false);
  const tasks = await openTasks('work', user, near);
  const distance = (t) => {
    const c = t.get('location').get('coordinates');
    return distanceMiles(latitude, longitude, c.latitude, c.longitude);
  };
  return tasks.filter((t) => distance(t) <= radiusMiles).sort((a, b) => distance(a) - distance(b));
}

/** A Task as the app's PlayTask / WorkTask (BaseTask's @SerializedName keys) reads it. */
function taskJson(task) {
  const campaign = task.get('campaign');
  const json = {
    parseId: task.id,
    campaignParseId: campaign.id,
    type: task.get('kind'),
    title: campaign.get('businessName'),
    subtitle: campaign.get('tagLine'),
    rewardAmount: campaign.get('rewardAmount'),
    expiresAt: isoFromSeconds(campaign.get('expiresAtSeconds')),
    bannerImageUrl: campaign.get('bannerImageUrl'),
    description: campaign.get('summary'),
    quickTask: campaign.get('isQuickTask') === true,
    questions: campaign.get('questions') || [],
    bonusVideoRequired: campaign.get('bonusVideoRequired') === true,
    isDailyPoll: campaign.get('dailyPoll') === true,
  };
  const location = task.get('location');
  if (location) {
    const coordinates = location.get('coordinates');
    Object.assign(json, {
      productName: campaign.get('productName'),
      latitude: coordinates ? coordinates.latitude : 0,
      longitude: coordinates ? coordinates.longitude : 0,
      address: location.get('address'),
      city: location.get('city'),
    });
  }
  return json;
}

/** A Campaign as Task2's "campaign" map reads it. */
function campaignMap(campaign) {
  const { seedKey, ACL, expiresAtSeconds, ...json } = campaign.toJSON();
  return expiresAtSeconds === undefined ? json : { ...json, expiresAt: expiresAtSeconds };
}

module.exports = {
  MASTER, passwordFor, usernameFor, findUserByInstanceId, isoFromSeconds, isExpired, distanceMiles,
  openTasks, nearbyWorkTasks, taskJson, campaignMap,
};
